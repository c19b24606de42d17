// CameraX's SettableImageProxy (a camera frame around its image) under the name the decompiled files use.
package util;

/**
 * Pairs an image with a fixed timestamp and rotation; format, planes and close go to the wrapped
 * image.
 */
public class CameraFrame extends ImageFrame {
    public static final class ImageInfo {
        public final long timestamp;
        public final int rotationDegrees;

        public ImageInfo(long timestamp, int rotationDegrees) {
            this.timestamp = timestamp;
            this.rotationDegrees = rotationDegrees;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }

        public int a() {
            return rotationDegrees;
        }
    }

    public final ImageProxy image;
    public final ImageInfo imageInfo;

    public CameraFrame(ImageProxy image, ImageInfo imageInfo, int width, int height) {
        super(image, width, height);
        this.image = image;
        this.imageInfo = imageInfo;
    }
}
