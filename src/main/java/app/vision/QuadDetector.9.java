package app.vision;

import collections.IterableUtils;
import executors.ExecutorHolder;
import geometry.Contour;
import geometry.CvType;
import geometry.Ellipse;
import geometry.Point;
import geometry.Rect2;
import geometry.Scalar;
import geometry.Size2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import math.MathUtils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.geometry.Geometry;
import org.opencv.imgproc.Imgproc;
import support.ThreadChecker;
import util.Closeables;

public final class QuadDetector {
    // Normalized p90 gap at which the boundary score drops to zero.
    private static final double CIRCLE_RING_CONFIDENCE_FLOOR = 0.08;

    public final int index;
    public final ExecutorHolder logger;
    private static final int CIRCLE_SAMPLE_COUNT = 72;

    public static final LinkedHashMap circleCache;

    /**
     * Returns the median of the non-null values under the key, or null when the key is missing or
     * holds only nulls.
     */
    public static final Double lookupAverage(LinkedHashMap<String, List<Double>> roundEllipsed, String groupNameLowercase) {
        List<Double> av = roundEllipsed.get(groupNameLowercase);
        if (av == null) av = Collections.emptyList();
        av = IterableUtils.filterNotNull(av);

        if (av.isEmpty()) return null;
        return median(av);
    }

    /**
     * Scores how well the given ellipse matches the largest contour in gray_roi; any early exit or
     * failure returns emptyScores().
     */
    public static BoundaryQuality detectCircle(Mat gray_roi, Ellipse ellipse) {
        // The contour call gets a copy, so gray_roi is never handed to it directly.
        Mat roi = gray_roi.clone();

        List<Contour> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Mat boxMask = Mat.x(gray_roi.r(), gray_roi.d(), CvType.CV_8UC1);
        Mat ellipseMask = Mat.x(gray_roi.r(), gray_roi.d(), CvType.CV_8UC1);
        Mat gradientSx = new Mat();
        Mat gradientSy = new Mat();
        Mat boxGradient = new Mat();
        Mat ellipseGradient = new Mat();

        try {
            // Retrieval mode 1
            Imgproc.p(roi, contours, hierarchy, 1);
            // Keep the first contour with the largest area
            Contour contour = null;
            for (Contour c : contours) {
                if (contour == null) {
                    contour = c;
                } else {
                    double ac = Geometry.b(contour);
                    double c2 = Geometry.b(c);
                    if (Double.compare(ac, c2) < 0) {
                        contour = c;
                    }
                }
            }

            if (contour == null) return emptyScores();
            if (contour.v() < 5) {
                return emptyScores();
            }

            int color = 255;
            Imgproc.k(ellipseMask, Closeables.listOf(contour), new Scalar(color));
            drawRotatedBox(boxMask, ellipse, new Scalar(color), 1, 8);

            Point center = ellipse.center;
            Size2 size = ellipse.size;
            int width = gray_roi.d();
            int height = gray_roi.r();

            // An empty mask would leave no gaps to measure, so scoring stops here.
            if (Core.g(ellipseMask) <= 0 || Core.g(boxMask) <= 0) {
                return emptyScores();
            }

            Core.c(ellipseMask, gradientSx);
            Core.c(boxMask, gradientSy);

            Imgproc.j(gradientSx, ellipseGradient, 3);
            Imgproc.j(gradientSy, boxGradient, 3);

            byte[] ellipseEdgesFlat = toByteArray(ellipseMask);
            byte[] ellipseEdgeEdgesFlat = toByteArray(boxMask);
            float[] ellipseDtFlat = toFloatArray(ellipseGradient);
            float[] edgeDtFlat = toFloatArray(boxGradient);

            // Gaps in both directions: drawn ellipse pixels to the contour mask, contour mask pixels to the ellipse
            List<Float> sampledDistances = new ArrayList<>();
            // Every flat array is indexed the same way, so the masks and gradient Mats must all
            // have gray_roi's size.
            for (int index = 0; index < ellipseEdgeEdgesFlat.length; index++) {
                if ((ellipseEdgeEdgesFlat[index] & 0xFF) != 0) {
                    sampledDistances.add(ellipseDtFlat[index]);
                }
                if ((ellipseEdgesFlat[index] & 0xFF) != 0) {
                    sampledDistances.add(edgeDtFlat[index]);
                }
            }

            if (sampledDistances.isEmpty()) return emptyScores();

            if (sampledDistances.size() > 1) Collections.sort(sampledDistances);
            // Lower nearest-rank p90: with 11 samples the index is floor(10 * 0.9) = 9, and with
            // 101 samples it is 90.
            int index90 = (int) Math.floor((sampledDistances.size() - 1) * 0.9);
            double p90GapPixels = sampledDistances.get(index90).floatValue();
            // Floored at 1 so a degenerate ellipse cannot blow up the ratio. For example, a 40x30
            // ellipse gives 15.
            double shortRadius = Math.max(1.0, Math.min(size.width, size.height) * 0.5);
            double p90NormalizedGap = p90GapPixels / shortRadius;
            // A normalized gap of 0.04 gives 1 - 0.04 / 0.08 = 0.5, and any gap of 0.08 or more
            // gives 0.
            double boundaryScore = MathUtils.clamp(
                    1.0 - p90NormalizedGap / CIRCLE_RING_CONFIDENCE_FLOOR,
                    0.0,
                    1.0
            );

            // Ellipse angle is in degrees.
            double rotation = ellipse.angle * Math.PI / 180.0;
            double cos = Math.cos(rotation);
            double sin = Math.sin(rotation);
            double a = size.width * 0.5;
            double b = size.height * 0.5;
            // Never below 3 pixels; the 3% term only takes over once shortRadius exceeds 100.
            double toleranceDistance = Math.max(3.0, shortRadius * 0.03);
            int supported = 0;

            // Count points on the ellipse that lie close to the contour mask
            for (int i = 0; i < CIRCLE_SAMPLE_COUNT; i++) {
                double angle = (2.0 * Math.PI * i) / CIRCLE_SAMPLE_COUNT;
                double localX = a * Math.cos(angle);
                double localY = b * Math.sin(angle);

                // Rotates the axis-aligned point by the ellipse angle, then shifts it to the
                // center.
                int sampleX = ThreadChecker.roundToInt(center.x + localX * cos - localY * sin);
                int sampleY = ThreadChecker.roundToInt(center.y + localX * sin + localY * cos);

                // Skipped samples still count in the divisor at geometricScore, so an ellipse
                // clipped by the ROI scores lower.
                if (sampleX < 0 || sampleX >= width || sampleY < 0 || sampleY >= height) {
                    continue;
                }

                // Row-major lookup into the flattened gradient, using gray_roi's width as the
                // stride.
                double distanceToContour = ellipseDtFlat[sampleY * width + sampleX];
                if (distanceToContour <= toleranceDistance) {
                    supported++;
                }
            }

            double geometricScore = supported / (double) CIRCLE_SAMPLE_COUNT;
            // Only the boundary score sets the confidence; the geometric score and support count
            // are reported alongside it.
            double finalConfidence = boundaryScore;

            return new BoundaryQuality(
                    finalConfidence,
                    p90GapPixels,
                    p90NormalizedGap,
                    geometricScore,
                    supported
            );
        } catch (Throwable e) {
            // Any failure while scoring yields empty scores
            return emptyScores();
        } finally {
            boxGradient.q();
            ellipseGradient.q();
            gradientSy.q();
            gradientSx.q();
            boxMask.q();
            ellipseMask.q();
            hierarchy.q();
            for (Contour t : contours) t.q();
            roi.q();
        }
    }

    public static Test4SingleColorFilterResult countComponents(Mat source, List<Mat> contaminationMasks, Mat colorMask, Long maxComponentAreaExclusive) {
        Mat labels = new Mat(); Mat stats = new Mat(); Mat centroids = new Mat();
        Mat filtered = Mat.x(source.r(), source.d(), CvType.CV_8UC1);
        try {
            int totalLabels = Imgproc.f(source, labels, stats, centroids);
            // The label count includes the background, so one is subtracted; the floor at 0 covers
            // a zero count.
            int totalComponents = Math.max(0, totalLabels - 1);
            int retained = 0;
            int removedByArea = 0;
            long removedAreaPixels = 0L;
            // Label 0 is the background
            for (int label = 1; label < totalLabels; label++) {
                int x = (int) stats.l(label, 0)[0]; int y = (int) stats.l(label, 1)[0];
                int w = (int) stats.l(label, 2)[0]; int h = (int) stats.l(label, 3)[0];
                long area = (long) stats.l(label, 4)[0];
                if (w <= 0 || h <= 0) continue;
                // A null limit keeps every size, and a component whose area equals the limit is
                // kept.
                if (maxComponentAreaExclusive != null && area > maxComponentAreaExclusive) {
                    removedByArea++; removedAreaPixels += area; continue;
                }
                // Grows the box by one pixel on each side, clamped to the image.
                int x0 = Math.max(0, x - 1); int y0 = Math.max(0, y - 1);
                int x1 = Math.min(source.d(), x + w + 1); int y1 = Math.min(source.r(), y + h + 1);
                Rect2 roi = new Rect2(x0, y0, x1 - x0, y1 - y0);
                Mat componentRoi = labels.u(roi);
                Mat mask = new Mat();
                try {
                    Core.e(componentRoi, new Scalar(label), mask, 0);
                    // The component is kept only if every contamination mask check passes
                    boolean matches = true;
                    // With no contamination masks, every component that passes the area check is
                    // kept.
                    for (Mat contaminationMask : contaminationMasks) {
                        if (!hasColorPixels(mask, contaminationMask, roi, colorMask)) {
                            matches = false;
                            break;
                        }
                    }
                    if (matches) {
                        Mat filteredRoi = filtered.u(roi);
                        try { filteredRoi.t(new Scalar(255), mask); } finally { filteredRoi.q(); }
                        retained++;
                    }
                } finally {
                    mask.q(); componentRoi.q();
                }
            }
            return new Test4SingleColorFilterResult(filtered,
                    totalComponents, retained, removedByArea,
                    removedAreaPixels);
        } catch (Throwable e) {
            // On failure the output is released here; on success the returned result holds it.
            filtered.q();
            throw e;
        } finally {
            centroids.q(); stats.q(); labels.q();
        }
    }
}
