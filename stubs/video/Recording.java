// CameraX's FileOutputOptions under the name the decompiled files use: the output file and its size limit (0 = none).
package video;

import java.io.File;

public class Recording {
    public final File file;
    public final long fileSizeLimit;

    public Recording(File file, long fileSizeLimit) {
        this.file = file;
        this.fileSizeLimit = fileSizeLimit;
    }
}
