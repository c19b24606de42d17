/*
 * Wraps a preprocessed OpenCV Mat with a fixed scale of 1.0. equals and hashCode include that
 * constant, so two results differ only when their images differ by Mat.equals.
 */
package app.vision;

import org.opencv.core.Mat;

public final class PreprocessResult {
    public final Mat image;

    public PreprocessResult(Mat mat) {
        this.image = mat;
    }

    public final Mat getImage() {
        return this.image;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreprocessResult)) {
            return false;
        }
        PreprocessResult that = (PreprocessResult) other;
        return this.image.equals(that.image) && Double.compare(1.0d, 1.0d) == 0;
    }

    @Override
    public final int hashCode() {
        return (this.image.hashCode() * 31) + Double.hashCode(1.0d);
    }

    @Override
    public final String toString() {
        return "PreprocessResult(image=" + this.image + ", scale=1.0)";
    }
}
