// CameraX's ImageCapture.OutputFileOptions under the name the decompiled files use.
package y;

import java.io.File;

public class z_2 extends util.PhotoOutputTarget {
    public z_2(File file) {
        super(file);
    }
}
