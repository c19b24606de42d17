// CameraX's FileOutputOptions under the name the decompiled files use (b.c = the output file).
package v0;

import java.io.File;

public class m_2 extends video.Recording {
    public static final class Internal {
        public final File c;

        public Internal(File c) {
            this.c = c;
        }
    }

    public final Internal b;

    public m_2(File file, long fileSizeLimit) {
        super(file, fileSizeLimit);
        this.b = new Internal(file);
    }
}
