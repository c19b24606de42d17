// CameraX's ImageCaptureException under the name the decompiled files use.
package util;

public class ImageRef extends Exception {
    public ImageRef(String message, Throwable cause) {
        super(message, cause);
    }
}
