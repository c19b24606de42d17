package app.vision;

import android.content.Context;
import app.capture.ObjectFactory;
import collections.CollectionUtils2;
import collections.ColorTable;
import collections.IterableUtils;
import collections.Lists;
import collections.MapUtils;
import common.ExecutorHolder;
import common.KeyValue;
import diagnostics.Logger2;
import geometry.DefaultScalar;
import geometry.MatTypes;
import geometry.Rect2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import numeric.MathUtils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import ranges.IndexRange;
import ranges.ItemIterator;
import support.IndexedComparator;
import util.Closeables;

public final class QuadDetector {
    public static volatile boolean initialized;

    /**
     * HSV ranges per color name; red wraps around the hue axis and needs two ranges.
     */
    public static final LinkedHashMap COLOR_PROFILES;

    public org.tensorflow.lite.a_2 interpreter;
    public ModelHandle listener;
    public final Context context;
    public final int index;
    public final Object lock;
    public final ExecutorHolder logger;
    public final ExecutorHolder bufferB;
    public List results;
    public Object cache;
    public final IndexedComparator comparator;

    static {
        KeyValue[] profiles = new KeyValue[3];
        DefaultScalar blueLow = new DefaultScalar(95.0, 60.0, 55.0);
        DefaultScalar blueHigh = new DefaultScalar(135.0, 255.0, 255.0);
        List blueRanges = Closeables.listOf(new KeyValue(blueLow, blueHigh));
        profiles[0] = new KeyValue("blue", blueRanges);
        KeyValue[] redRangeArray = new KeyValue[2];
        DefaultScalar redLow1 = new DefaultScalar(0.0, 70.0, 50.0);
        DefaultScalar redHigh1 = new DefaultScalar(12.0, 255.0, 255.0);
        redRangeArray[0] = new KeyValue(redLow1, redHigh1);
        DefaultScalar redLow2 = new DefaultScalar(168.0, 70.0, 50.0);
        DefaultScalar redHigh2 = new DefaultScalar(180.0, 255.0, 255.0);
        redRangeArray[1] = new KeyValue(redLow2, redHigh2);
        List redRanges = Lists.asList(redRangeArray);
        profiles[1] = new KeyValue("red", redRanges);
        DefaultScalar yellowLow = new DefaultScalar(18.0, 70.0, 70.0);
        DefaultScalar yellowHigh = new DefaultScalar(38.0, 255.0, 255.0);
        List yellowRanges = Closeables.listOf(new KeyValue(yellowLow, yellowHigh));
        profiles[2] = new KeyValue("yellow", yellowRanges);
        COLOR_PROFILES = MapUtils.toMap(profiles);
    }

    public QuadDetector(Context context, int threadCount) {
        this.context = context.getApplicationContext();
        // Thread count must lie in 1..8; anything else is logged and rejected before any field is
        // set.
        if (1 > threadCount || threadCount >= 9) {
            Logger2.log("\u843d\u70b9\u8bc6\u522b\u7ebf\u7a0b\u6570\u5fc5\u987b\u57281\u52308\u4e4b\u95f4");
            throw null;
        }
        this.index = threadCount;
        lock = new Object();
        ObjectFactory loggerFactory = new ObjectFactory(7);
        logger = new ExecutorHolder(loggerFactory);
        ObjectFactory bufferFactory = new ObjectFactory(8);
        bufferB = new ExecutorHolder(bufferFactory);
        // results and cache start out as the same shared empty list.
        cache = results = ColorTable.EMPTY;
        comparator = new IndexedComparator(19);
    }

    public static int countMaskedPixels(Mat mask, Mat roiMask, Rect2 bounds) {
        // The bounds view and the temporary are released in finally, so their native memory is
        // freed even if the count throws.
        Mat subMask = roiMask.u(bounds);
        Mat intersection = new Mat();
        try {
            Core.b(mask, subMask, intersection);
            return Core.countNonZero(intersection);
        } finally {
            intersection.release();
            subMask.release();
        }
    }

    /**
     * Consecutive sides going round the quad; each pair shares one corner, and the last pair wraps
     * from left back to top.
     */
    public static List cornerEdges() {
        return Lists.asList(new KeyValue[]{new KeyValue("top", "right"), new KeyValue("right", "bottom"),
                new KeyValue("bottom", "left"), new KeyValue("left", "top")});
    }

    public static Test4SingleColorProximityStage convertParams(ProximityColorFilterResult proxResult) {
        return new Test4SingleColorProximityStage(
                proxResult.sourceMask,
                proxResult.sourceComponentCount,
                proxResult.componentCount,
                proxResult.retainedComponentCount,
                proxResult.fragmentedRejectedComponentCount,
                proxResult.fragmentedRejectedSourceComponentCount,
                proxResult.fragmentedRejectedPixelCount,
                proxResult.maximumSourceComponentsInGroup,
                proxResult.areaRejectedComponentCount,
                proxResult.areaRejectedPixelCount);
    }

    /**
     * Applies the kernel operation to the mask and reports whether any pixel remains inside the ROI.
     */
    public static boolean overlapsAfterFilter(Mat mask, Mat roiMask, Rect2 bounds, Mat kernel) {
        Mat subMask = roiMask.u(bounds);
        Mat filtered = new Mat();
        Mat intersection = new Mat();
        try {
            Imgproc.h(mask, filtered, kernel);
            Core.b(filtered, subMask, intersection);
            return Core.countNonZero(intersection) > 0;
        } finally {
            intersection.release();
            filtered.release();
            subMask.release();
        }
    }

    /**
     * Mean after dropping 15% of the values from each end; falls back to the median if nothing would remain.
     */
    public static double trimmedMean(List values) {
        if (values.isEmpty()) {
            return 0.0;
        }
        List sorted = IterableUtils.sorted(values);
        int size = sorted.size();
        if (size < 4) {
            return IterableUtils.average(sorted);
        }
        // Truncated 15% per end: 10 values trim 1 and average the middle 8; 20 values trim 3 and
        // average 14; fewer than 7 values trim nothing.
        int trim = (int) (size * 0.15);
        if (trim * 2 >= size) {
            return median(sorted);
        }
        return IterableUtils.average(sorted.subList(trim, size - trim));
    }

    public static byte[] toByteArray(Mat gray) {
        int width = gray.cols();
        int height = gray.rows();
        byte[] result = new byte[width * height];
        // A continuous Mat is copied in one step; a non-continuous one, such as a sub-region view,
        // is copied row by row into the row-major result of width * height bytes.
        if (gray.isContinuous()) {
            gray.i(0, result);
            return result;
        }
        byte[] rowBuf = new byte[width];
        for (int row = 0; row < height; row++) {
            gray.i(row, rowBuf);
            System.arraycopy(rowBuf, 0, result, row * width, width);
        }
        return result;
    }

    public static boolean isOrderedBefore(EllipseEvaluation first, EllipseEvaluation second) {
        int firstXor = first.xorArea;
        int secondXor = second.xorArea;
        // Smaller xorArea ranks first; on a tie, the larger intersectionArea wins.
        return firstXor < secondXor || firstXor == secondXor && first.intersectionArea > second.intersectionArea;
    }

    /**
     * Same trimmed mean as {@link #trimmedMean(List)}, sorting the given array in place.
     */
    public static double trimmedMeanInPlace(double[] values) {
        int length = values.length;
        double sum = 0.0;
        if (length == 0) {
            return 0.0;
        }
        // This sorts the caller's array in place.
        Arrays.sort(values);
        int count = values.length;
        if (count < 4) {
            for (double value : values) {
                sum += value;
            }
        } else {
            int trim = (int) (count * 0.15);
            int trimmedTotal = trim * 2;
            if (trimmedTotal >= count) {
                int middle = count / 2;
                if (count % 2 == 1) {
                    return values[middle];
                }
                return (values[middle - 1] + values[middle]) / 2.0;
            }
            int end = count - trim;
            for (; trim < end; trim++) {
                sum += values[trim];
            }
            // count becomes the number of values that were summed, so the division gives their
            // mean; for 10 values, indices 1..8 are summed and divided by 8.
            count -= trimmedTotal;
        }
        return sum / count;
    }

    public static float[] toFloatArray(Mat probabilityMap) {
        int width = probabilityMap.cols();
        int height = probabilityMap.rows();
        float[] result = new float[width * height];
        // Same copy rule as toByteArray: one step when continuous, otherwise row by row.
        if (probabilityMap.isContinuous()) {
            probabilityMap.j(0, result);
            return result;
        }
        float[] rowBuf = new float[width];
        for (int y = 0; y < height; y++) {
            probabilityMap.j(y, rowBuf);
            System.arraycopy(rowBuf, 0, result, y * width, width);
        }
        return result;
    }

    /**
     * Normalized line a*x + b*y + c = 0 through two points; all zeros if the points coincide.
     */
    public static Line2 lineThrough(Point2 first, Point2 second) {
        // (a, b) is normal to the segment. Example: (0,0) and (3,4) give a=-4, b=3, c=0, and
        // dividing by 5 gives (-0.8, 0.6, 0), so |a*x + b*y + c| is the distance to the line.
        double firstY = first.y;
        double secondY = second.y;
        double a = firstY - secondY;
        double secondX = second.x;
        double firstX = first.x;
        double b = secondX - firstX;
        double c = firstX * secondY - secondX * firstY;
        double hypot = Math.hypot(a, b);
        // Points closer than 1e-6 yield the all-zero line rather than a division by a near-zero
        // length.
        if (hypot < 1e-06) {
            return new Line2(0.0, 0.0, 0.0);
        }
        return new Line2(a / hypot, b / hypot, c / hypot);
    }

    /**
     * Reads four (x, y) corners from eight floats; null if the size is wrong or a value is not finite.
     */
    public static ArrayList toCorners(float[] coords) {
        // Layout is x0, y0, x1, y1, ... x3, y3.
        if (coords.length == 8) {
            ArrayList list = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                int offset = i * 2;
                double x = coords[offset];
                double y = coords[offset + 1];
                // The comparison is false for NaN and both infinities, so any non-finite value
                // rejects the whole set.
                if (!(Math.abs(x) <= Double.MAX_VALUE) || !(Math.abs(y) <= Double.MAX_VALUE)) {
                    return null;
                }
                list.add(new Point2(x, y));
            }
            return list;
        }
        return null;
    }

    public static Mat decodeImage(byte[] bytes) {
        Mat buffer = new Mat(1, bytes.length, MatTypes.UNSIGNED_BYTE);
        buffer.n(bytes);
        Mat decoded = Imgcodecs.a(buffer);
        // The input buffer is released here; the caller owns the returned Mat and gets null when
        // decoding yields nothing.
        buffer.release();
        if (!decoded.empty()) {
            return decoded;
        }
        Logger2.log("Cannot decode image");
        return null;
    }

    /**
     * Fits a line to the sampled edge points and scores it by inlier count, sample count,
     * coverage, fill ratio and mean residual.
     */
    public static EdgeCandidate evaluateEdgeCandidate(SearchContext searchContext, EdgeSpec spec, double position,
                                                      EdgeFitConfig config, double samplingParam, Profiler profiler,
                                                      List hints, boolean strictMode) {
        EdgeSamples samples = collectEdgeSamples(searchContext, spec, config, samplingParam, profiler, hints, strictMode);
        List expected = config.expectedPositions(spec.descriptor());
        List positions = samples.positions;
        double coverage = coverageRatio(positions, expected);
        Object points = samples.points;
        // A line fit needs at least 3 points; when requireCoverage is set, the samples must also
        // cover the expected positions.
        if (((List) points).size() >= 3 && (!config.requireCoverage || coversExpected(positions, expected))) {
            // A null profiler disables timing entirely.
            Long startNanos = profiler != null ? Long.valueOf(System.nanoTime()) : null;
            LineFit fit = fitLine((List) points, (List) samples.weights, config);
            List inliers = fit.inliers;
            if (profiler != null) {
                profiler.record("huber_line_fitting", startNanos);
            }
            Line2 line = fit.line;
            if (line != null && inliers.size() >= 3) {
                Iterator iterator = inliers.iterator();
                double residualSum = 0.0;
                while (iterator.hasNext()) {
                    Point2 point = (Point2) iterator.next();
                    double ax = line.a * point.x;
                    double lineB = line.b;
                    // This equals the perpendicular distance only when (a, b) has unit length.
                    residualSum += Math.abs(point.y * lineB + ax + line.c);
                }
                double meanResidual = residualSum / inliers.size();
                // Max with 1 prevents division by zero when there are no expected positions.
                double fillRatio = (double) ((List) points).size() / Math.max(expected.size(), 1);
                double inlierScore = inliers.size() * 120.0;
                // Example: 10 points, 8 inliers, 10 expected, coverage 0.8, mean residual 0.5 give
                // 300 + 480 + 400 + 960 - 40 = 2100.
                double score = fillRatio * 300.0 + (600.0 * coverage + (((List) points).size() * 40.0 + inlierScore)) - meanResidual * 80.0;
                return new EdgeCandidate(position, score, spec, samples, fit, coverage, config.mode);
            }
        }
        return null;
    }

    /**
     * Checks that the four corners are finite, enclose the center, form a convex quad
     * and have no interior angle of 65 degrees or less.
     */
    public static QuadValidation validateQuad(List corners, Point2 center) {
        // Checks run in a fixed order, and the first failure decides the reason string.
        if (corners.size() != 4) {
            return new QuadValidation(false, null, "invalid_corner_count", 2);
        }
        if (!corners.isEmpty()) {
            for (Point2 corner : (List<Point2>) corners) {
                if (Math.abs(corner.x) <= Double.MAX_VALUE && Math.abs(corner.y) <= Double.MAX_VALUE) {
                    continue;
                }
                return new QuadValidation(false, null, "non_finite_intersection", 2);
            }
        }
        if (!containsPoint(corners, center)) {
            return new QuadValidation(false, null, "target_center_outside_quad", 2);
        }
        int size = corners.size();
        int orientation = 0;
        int next;
        // The loop reuses current to index the third corner; the real step is next, so the loop
        // advances one corner per pass and wraps modulo the size.
        for (int current = 0; current < size; current = next) {
            Point2 first = (Point2) corners.get(current);
            next = current + 1;
            Point2 second = (Point2) corners.get(next % corners.size());
            current += 2;
            Point2 third = (Point2) corners.get(current % corners.size());
            Point2 edge1 = second.minus(first);
            Point2 edge2 = third.minus(second);
            // All four turns must share one sign, so either winding direction is accepted as long
            // as it stays consistent.
            double cross = edge1.x * edge2.y - edge1.y * edge2.x;
            // Near-zero cross product means three consecutive corners are almost collinear.
            if (Math.abs(cross) < 1e-06) {
                return new QuadValidation(false, null, "degenerate_quad_corner", 2);
            }
            int sign;
            if (cross > 0.0) {
                sign = 1;
            } else {
                sign = -1;
            }
            if (orientation == 0) {
                orientation = sign;
            } else if (sign != orientation) {
                return new QuadValidation(false, null, "non_convex_quad", 2);
            }
        }
        IndexRange indices = Lists.indices(corners);
        ArrayList angles = new ArrayList<>(CollectionUtils2.sizeOrDefault(indices));
        Iterator iterator = indices.iterator();
        while (true) {
            ItemIterator indexIterator = (ItemIterator) iterator;
            if (!indexIterator.hasNext) {
                break;
            }
            int cornerIndex = indexIterator.nextInt();
            Point2 corner = (Point2) corners.get(cornerIndex);
            // Adding the size before the modulo keeps the index of corner 0's predecessor
            // non-negative.
            Point2 toPrevious = ((Point2) corners.get((corners.size() + (cornerIndex - 1)) % corners.size())).minus(corner);
            double previousY = toPrevious.y;
            double previousX = toPrevious.x;
            Point2 toNext = ((Point2) corners.get((cornerIndex + 1) % corners.size())).minus(corner);
            double nextY = toNext.y;
            double nextX = toNext.x;
            double previousLength = Math.hypot(previousX, previousY);
            double lengthProduct = Math.hypot(nextX, nextY) * previousLength;
            // Rejects zero-length or non-finite sides before dividing.
            if (!(Math.abs(lengthProduct) <= Double.MAX_VALUE) || lengthProduct <= 1e-09) {
                return new QuadValidation(false, null, "invalid_interior_angle", 2);
            }
            // Clamping keeps rounding error from pushing the cosine outside [-1, 1], where acos
            // would return NaN.
            double angle = Math.acos(MathUtils.clamp((previousY * nextY + previousX * nextX) / lengthProduct, -1.0, 1.0)) * 180.0 / 3.141592653589793;
            if (!(Math.abs(angle) <= Double.MAX_VALUE)) {
                return new QuadValidation(false, null, "invalid_interior_angle", 2);
            }
            angles.add(Double.valueOf(angle));
        }
        Double minAngle = IterableUtils.minOrNull(angles);
        if (minAngle != null) {
            // The small tolerance means an angle that rounds to exactly 65 degrees still fails.
            if (minAngle <= 65.000001) {
                return new QuadValidation(false, minAngle, "minimum_interior_angle");
            }
            return new QuadValidation(true, minAngle, null, 4);
        }
        return new QuadValidation(false, null, "invalid_interior_angle", 2);
    }

    /**
     * Values whose distance lies within [minR, maxR].
     */
    public static List filterByRange(DenseProfile profile, double minR, double maxR) {
        double[] values = profile.values;
        double[] distances = profile.distances;
        // An empty profile or an inverted range returns the shared empty list.
        if (values.length == 0 || maxR < minR) {
            return ColorTable.EMPTY;
        }
        ArrayList filtered = new ArrayList<>();
        int length = distances.length;
        // distances and values are parallel arrays indexed together; both bounds are inclusive.
        for (int i = 0; i < length; i++) {
            double distance = distances[i];
            if (minR <= distance && distance <= maxR) {
                filtered.add(Double.valueOf(values[i]));
            }
        }
        return filtered;
    }
}
