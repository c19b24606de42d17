/*
 * Measures how well an ellipse matches a fixed binary mask by drawing the ellipse into a reusable
 * mask of the same size and counting pixels with OpenCV. The source pixel count is taken once in
 * the constructor. Each scoreEllipse call clears and redraws the shared ellipseMask and
 * overlapMask, so calls must not run concurrently.
 */
package app.vision;

import geometry.Size2;
import ja.a_2;
import ja.e_2;
import ja.h_2;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class EllipseScorer {
    public final Mat sourceMask;
    public final Mat ellipseMask;
    public final Mat overlapMask;
    public final int sourceCount;
    public final int width;
    public final int height;
    public int callCount;

    public EllipseScorer(QuadDetector detector, Mat sourceMask) {
        this.sourceMask = sourceMask;
        this.width = sourceMask.cols();
        this.height = sourceMask.rows();
        this.sourceCount = Core.countNonZero(sourceMask);
        this.ellipseMask = Mat.zeros(this.height, this.width, a_2.a);
        this.overlapMask = new Mat();
    }

    public final EllipseEvaluation scoreEllipse(EllipseParams params) {
        h_2 black = new h_2(0.0);
        Mat ellipseMask = this.ellipseMask;
        ellipseMask.setTo(black);

        e_2 center = new e_2(params.centerX, params.centerY);
        Size2 size = new Size2(params.width, params.height);

        // Semi-axes are half the width and height, floored at 1 pixel so that a zero-size ellipse
        // is still drawn.
        Size2 axes = new Size2(
                Math.max(size.width * 0.5, 1.0),
                Math.max(size.height * 0.5, 1.0));

        h_2 white = new h_2(255.0);
        Imgproc.ellipse(ellipseMask, center, axes, params.angle, 0.0, 360.0, white, -1, 8);

        int ellipseCount = Core.countNonZero(ellipseMask);
        // Null when nothing was drawn, for example when the ellipse lies wholly outside the image.
        if (ellipseCount <= 0) {
            return null;
        }

        Mat sourceMask = this.sourceMask;
        Mat overlapMask = this.overlapMask;
        Core.bitwise_and(sourceMask, ellipseMask, overlapMask);

        int overlapCount = Core.countNonZero(overlapMask);
        // Pixels set in only one of the two masks
        int coverage = Math.max(0, this.sourceCount + ellipseCount - (overlapCount * 2));

        this.callCount++;
        return new EllipseEvaluation(coverage, overlapCount, ellipseCount);
    }
}
