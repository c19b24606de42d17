// CameraX's ImageCapture.OutputFileOptions under the name the decompiled files use: the file a picture is written to.
package util;

import java.io.File;

public class PhotoOutputTarget {
    public final File file;

    public PhotoOutputTarget(File file) {
        this.file = file;
    }
}
