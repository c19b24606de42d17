/*
 * Holds an image byte array with its size, a PaperRegionFrame and the source image's size,
 * compared and hashed by value.
 */
package app.vision;

import java.util.Arrays;

public final class PaperRegionPhotoResult {
    /**
     * Kept by reference, not copied; equals and hashCode read its content, so later writes into
     * the array change both.
     */
    public final byte[] imageBytes;
    public final int imageWidth;
    public final int imageHeight;
    /**
     * Must be non-null: equals and hashCode call methods on it and would throw
     * NullPointerException.
     */
    public final PaperRegionFrame frame;
    public final int sourceImageWidth;
    public final int sourceImageHeight;

    public PaperRegionPhotoResult(byte[] imageBytes, int imageWidth, int imageHeight, PaperRegionFrame frame, int sourceImageWidth, int sourceImageHeight) {
        this.imageBytes = imageBytes;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.frame = frame;
        this.sourceImageWidth = sourceImageWidth;
        this.sourceImageHeight = sourceImageHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaperRegionPhotoResult)) return false;
        PaperRegionPhotoResult that = (PaperRegionPhotoResult) o;
        // Arrays.equals treats two null arrays as equal and compares all others byte by byte.
        return Arrays.equals(imageBytes, that.imageBytes) &&
                imageWidth == that.imageWidth &&
                imageHeight == that.imageHeight &&
                frame.equals(that.frame) &&
                sourceImageWidth == that.sourceImageWidth &&
                sourceImageHeight == that.sourceImageHeight;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode returns 0 for a null array.
        int result = Arrays.hashCode(imageBytes);
        result = 31 * result + imageWidth;
        result = 31 * result + imageHeight;
        result = 31 * result + frame.hashCode();
        result = 31 * result + sourceImageWidth;
        return 31 * result + sourceImageHeight;
    }

    @Override
    public String toString() {
        // Prints every byte as a signed decimal, so the string grows with the image size.
        return "PaperRegionPhotoResult(" +
                "imageBytes=" + Arrays.toString(imageBytes) +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", frame=" + frame +
                ", sourceImageWidth=" + sourceImageWidth +
                ", sourceImageHeight=" + sourceImageHeight +
                ")";
    }
}
