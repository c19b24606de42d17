package app.vision;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.capture.ObjectFactory;
import app.datastore.CoverageFormatter;
import app.datastore.StoreCallback;
import app.dispatch.InterpreterOptions;
import app.vision.text.StringBuilders;
import callbacks.EventCallback;
import checks.ThreadChecker;
import checks.ValueUtils;
import collections.CollectionUtils;
import collections.CollectionUtils2;
import collections.ColorTable;
import collections.EmptyListHolder;
import collections.EmptyMapHolder;
import collections.IterableUtils;
import collections.Lists;
import collections.MapBuilder;
import collections.MapUtils;
import comparison.DistanceComparator;
import errors.Failures;
import exif.ExifReader;
import format.FieldHashes;
import geometry.ByteBuffer2;
import geometry.ByteMat;
import geometry.DefaultScalar;
import geometry.Ellipse;
import geometry.MatTypes;
import geometry.Rect2;
import geometry.Size2;
import holders.ExecutorHolder;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.channels.FileChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import kotlin.Unit;
import logging.Requirements;
import math.MathUtils;
import numbers.Rounding;
import opencv.CapturedFrame;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.geometry.Geometry;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import r.CodecStateMapper;
import ranges.IndexRange;
import ranges.IntRange;
import ranges.ItemIterator;
import rangeutil.RangeUtils;
import recording.StageRecorder;
import runtime.Equality;
import runtime.OpenCvRuntime;
import scoring.ScoreComparator;
import sorting.ProjectionFn;
import support.IndexedComparator;
import text.BuilderUtil;
import text.Concat;
import text.StringReplacer;
import text.StringSearch;
import text.StringUtils;
import text.Strings;
import tuples.KeyValue;
import tuples.MaskSpec;
import tuples.Pair;
import util.Checks;
import util.Closeables;
import util.SingletonLists;

public final class QuadDetector {
    public static volatile boolean initialized;

    /**
     * HSV ranges per color name; red wraps around the hue axis and needs two ranges.
     */
    public static final LinkedHashMap COLOR_PROFILES;

    public org.tensorflow.lite.a_2 interpreter;
    public FrameBuffers listener;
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
            Requirements.fail("\u843d\u70b9\u8bc6\u522b\u7ebf\u7a0b\u6570\u5fc5\u987b\u57281\u52308\u4e4b\u95f4");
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

    /**
     * Rethrows any throwable unchanged, checked ones included; the return type only lets callers
     * write {@code throw rethrow(e)}.
     */
    public static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }

    /**
     * One derivative-of-Gaussian kernel per sigma, normalised so that a ramp rising by 1 per sample
     * gives a response of about 1. The list is kept for the last sigmas asked for.
     */
    public final List gaussianKernels(List sigmas) {
        synchronized (lock) {
            if (!sigmas.equals(cache)) {
                ArrayList kernels = new ArrayList(sigmas.size());
                for (Object value : sigmas) {
                    double sigma = ((Number) value).doubleValue();
                    int radius = Math.max(1, (int) Math.ceil(3.0 * sigma));
                    double[] kernel = new double[2 * radius + 1];
                    double sum = 0.0;
                    for (int i = -radius; i <= radius; i++) {
                        sum += Math.exp(-i * i / (2.0 * sigma * sigma));
                    }
                    for (int i = -radius; i <= radius; i++) {
                        kernel[i + radius] = -i / (sigma * sigma) * Math.exp(-i * i / (2.0 * sigma * sigma)) / sum;
                    }
                    kernels.add(kernel);
                }
                results = kernels;
                cache = new ArrayList(sigmas);
            }
            return results;
        }
    }
    public static int countMaskedPixels(Mat mask, Mat roiMask, Rect2 bounds) {
        // The bounds view and the temporary are released in finally, so their native memory is
        // freed even if the count throws.
        Mat subMask = roiMask.submat(bounds);
        Mat intersection = new Mat();
        try {
            Core.bitwise_and(mask, subMask, intersection);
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
                proxResult.source,
                proxResult.sourceComponentCount,
                proxResult.componentCount,
                proxResult.keptCount,
                proxResult.fragmentedRejectedComponentCount,
                proxResult.fragmentedRejectedSourceComponentCount,
                proxResult.fragmentedRejectedPixelCount,
                proxResult.maximumSourceComponentsInGroup,
                proxResult.rejectedCount,
                proxResult.rejectedPixels);
    }

    /**
     * Applies the kernel operation to the mask and reports whether any pixel remains inside the ROI.
     */
    public static boolean overlapsAfterFilter(Mat mask, Mat roiMask, Rect2 bounds, Mat kernel) {
        Mat subMask = roiMask.submat(bounds);
        Mat filtered = new Mat();
        Mat intersection = new Mat();
        try {
            Imgproc.dilate(mask, filtered, kernel);
            Core.bitwise_and(filtered, subMask, intersection);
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
            gray.get(0, 0, result);
            return result;
        }
        byte[] rowBuf = new byte[width];
        for (int row = 0; row < height; row++) {
            gray.get(row, 0, rowBuf);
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
    public static double trimmedMeanArray(double[] values) {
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
            probabilityMap.get(0, 0, result);
            return result;
        }
        float[] rowBuf = new float[width];
        for (int y = 0; y < height; y++) {
            probabilityMap.get(y, 0, rowBuf);
            System.arraycopy(rowBuf, 0, result, y * width, width);
        }
        return result;
    }

    /**
     * Normalized line a*x + b*y + c = 0 through two points; all zeros if the points coincide.
     */
    public static Line lineThroughPoints(Vec first, Vec second) {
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
            return new Line(0.0, 0.0, 0.0);
        }
        return new Line(a / hypot, b / hypot, c / hypot);
    }

    /**
     * Reads four (x, y) corners from eight floats; null if the size is wrong or a value is not finite.
     */
    public static ArrayList toCornerList(float[] coords) {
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
                list.add(new Vec(x, y));
            }
            return list;
        }
        return null;
    }

    public static Mat decodeImage(byte[] bytes) {
        Mat buffer = new Mat(1, bytes.length, MatTypes.UNSIGNED_BYTE);
        buffer.put(0, 0, bytes);
        Mat decoded = Imgcodecs.imdecode(buffer, Imgcodecs.IMREAD_COLOR | Imgcodecs.IMREAD_IGNORE_ORIENTATION);
        // The input buffer is released here; the caller owns the returned Mat and gets null when
        // decoding yields nothing.
        buffer.release();
        if (!decoded.empty()) {
            return decoded;
        }
        Requirements.fail("Cannot decode image");
        return null;
    }

    /**
     * Fits a line to the sampled edge points and scores it by inlier count, sample count,
     * coverage, fill ratio and mean residual.
     */
    public static IndependentTangentCandidate evaluateEdgeCandidate(GrayImageBuffer searchContext, LineCaliperRoi spec, double position,
                                                      CaliperParams config, double samplingParam, CaliperProfileCollector profiler,
                                                      List hints, boolean strictMode) {
        MeasuredCalipers samples = detectEdges(searchContext, spec, config, samplingParam, profiler, hints, strictMode);
        List expected = config.samplePositions(spec.getLength());
        List positions = samples.positions;
        double coverage = computeFillRatio(positions, expected);
        Object points = samples.points;
        // A line fit needs at least 3 points; when requireCoverage is set, the samples must also
        // cover the expected positions.
        if (((List) points).size() >= 3 && (!config.thinLineSafePaperEdge || isPeakedDistribution(positions, expected))) {
            // A null profiler disables timing entirely.
            Long startNanos = profiler != null ? Long.valueOf(System.nanoTime()) : null;
            LineFit fit = fitRobustLine((List) points, (List) samples.weights, config);
            List inliers = fit.inliers;
            if (profiler != null) {
                profiler.addStageTime("huber_line_fitting", startNanos);
            }
            Line line = fit.line;
            if (line != null && inliers.size() >= 3) {
                Iterator iterator = inliers.iterator();
                double residualSum = 0.0;
                while (iterator.hasNext()) {
                    Vec point = (Vec) iterator.next();
                    double ax = line.coefficientA * point.x;
                    double lineB = line.coefficientB;
                    // This equals the perpendicular distance only when (a, b) has unit length.
                    residualSum += Math.abs(point.y * lineB + ax + line.coefficientC);
                }
                double meanResidual = residualSum / inliers.size();
                // Max with 1 prevents division by zero when there are no expected positions.
                double fillRatio = (double) ((List) points).size() / Math.max(expected.size(), 1);
                double inlierScore = inliers.size() * 120.0;
                // Example: 10 points, 8 inliers, 10 expected, coverage 0.8, mean residual 0.5 give
                // 300 + 480 + 400 + 960 - 40 = 2100.
                double score = fillRatio * 300.0 + (600.0 * coverage + (((List) points).size() * 40.0 + inlierScore)) - meanResidual * 80.0;
                return new IndependentTangentCandidate(position, score, spec, samples, fit, coverage, config.threshold);
            }
        }
        return null;
    }

    /**
     * Checks that the four corners are finite, enclose the center, form a convex quad
     * and have no interior angle of 65 degrees or less.
     */
    public static TangentQuadValidation validateQuad(List corners, Vec center) {
        // Checks run in a fixed order, and the first failure decides the reason string.
        if (corners.size() != 4) {
            return new TangentQuadValidation(false, null, "invalid_corner_count", 2);
        }
        if (!corners.isEmpty()) {
            for (Vec corner : (List<Vec>) corners) {
                if (Math.abs(corner.x) <= Double.MAX_VALUE && Math.abs(corner.y) <= Double.MAX_VALUE) {
                    continue;
                }
                return new TangentQuadValidation(false, null, "non_finite_intersection", 2);
            }
        }
        if (!isInsidePolygon(corners, center)) {
            return new TangentQuadValidation(false, null, "target_center_outside_quad", 2);
        }
        int size = corners.size();
        int orientation = 0;
        int next;
        // The loop reuses current to index the third corner; the real step is next, so the loop
        // advances one corner per pass and wraps modulo the size.
        for (int current = 0; current < size; current = next) {
            Vec first = (Vec) corners.get(current);
            next = current + 1;
            Vec second = (Vec) corners.get(next % corners.size());
            current += 2;
            Vec third = (Vec) corners.get(current % corners.size());
            Vec edge1 = second.minus(first);
            Vec edge2 = third.minus(second);
            // All four turns must share one sign, so either winding direction is accepted as long
            // as it stays consistent.
            double cross = edge1.x * edge2.y - edge1.y * edge2.x;
            // Near-zero cross product means three consecutive corners are almost collinear.
            if (Math.abs(cross) < 1e-06) {
                return new TangentQuadValidation(false, null, "degenerate_quad_corner", 2);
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
                return new TangentQuadValidation(false, null, "non_convex_quad", 2);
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
            Vec corner = (Vec) corners.get(cornerIndex);
            // Adding the size before the modulo keeps the index of corner 0's predecessor
            // non-negative.
            Vec toPrevious = ((Vec) corners.get((corners.size() + (cornerIndex - 1)) % corners.size())).minus(corner);
            double previousY = toPrevious.y;
            double previousX = toPrevious.x;
            Vec toNext = ((Vec) corners.get((cornerIndex + 1) % corners.size())).minus(corner);
            double nextY = toNext.y;
            double nextX = toNext.x;
            double previousLength = Math.hypot(previousX, previousY);
            double lengthProduct = Math.hypot(nextX, nextY) * previousLength;
            // Rejects zero-length or non-finite sides before dividing.
            if (!(Math.abs(lengthProduct) <= Double.MAX_VALUE) || lengthProduct <= 1e-09) {
                return new TangentQuadValidation(false, null, "invalid_interior_angle", 2);
            }
            // Clamping keeps rounding error from pushing the cosine outside [-1, 1], where acos
            // would return NaN.
            double angle = Math.acos(MathUtils.clamp((previousY * nextY + previousX * nextX) / lengthProduct, -1.0, 1.0)) * 180.0 / 3.141592653589793;
            if (!(Math.abs(angle) <= Double.MAX_VALUE)) {
                return new TangentQuadValidation(false, null, "invalid_interior_angle", 2);
            }
            angles.add(Double.valueOf(angle));
        }
        Double minAngle = IterableUtils.minOrNull(angles);
        if (minAngle != null) {
            // The small tolerance means an angle that rounds to exactly 65 degrees still fails.
            if (minAngle <= 65.000001) {
                return new TangentQuadValidation(false, minAngle, "minimum_interior_angle");
            }
            return new TangentQuadValidation(true, minAngle, null, 4);
        }
        return new TangentQuadValidation(false, null, "invalid_interior_angle", 2);
    }

    /**
     * Values whose distance lies within [minR, maxR].
     */
    public static List valuesInRange(DenseProfile profile, double minR, double maxR) {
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
    /**
     * Edge detector using 1D DoG caliper profiles taken perpendicular to a line region.
     */

  /** Number of samples taken along each caliper profile. */
  private static final int PROFILE_SAMPLES = 60;
  /**
   * These are fractions of referenceLength for the stripe-test windows, floored at 4 and 12 px
   * where they are used.
   */
  private static final double THINLINE_SEMANTIC_NARROW_EXTENSION_FRACTION = 0.025;
  private static final double THINLINE_SEMANTIC_WIDE_EXTENSION_FRACTION = 0.05;

  public static MeasuredCalipers detectEdges(
      GrayImageBuffer gray,
      LineCaliperRoi roi,
      CaliperParams params,
      double referenceLength,
      CaliperProfileCollector collector,
      List<double[]> cachedKernels,
      boolean detailed) {
    Vec lineDir = roi.getUnitDirection();
    // ux/uy, and nx/ny and xCenter/yCenter below, each hold the other axis's component (ux is the
    // y part of the direction). Both sampling loops combine them so that the first coordinate
    // passed to sampleBilinear is always built from x components. Change them only together.
    double ux = lineDir.y;
    double uy = lineDir.x;
    Vec direction = roi.getUnitDirection();
    Vec normal = new Vec(-direction.y, direction.x);
    Vec start = roi.start;
    Vec end = roi.end;
    Vec toMidpoint = start.plus(end).scale(0.5).minus(roi.center);
    // Point the normal from the region center towards the segment midpoint.
    if (normal.y * toMidpoint.y + normal.x * toMidpoint.x < 0.0) {
      // After this flip, positive profile distances point away from the region center and negative
      // ones towards it. outward and inward are measured on those two sides.
      normal = normal.scale(-1.0);
    }
    double nx = normal.y;
    double ny = normal.x;
    double roiLength = roi.getLength();
    List empty = g9.q_2.o;
    // A segment shorter than 1e-3 returns eight empty lists, without sampling or touching the
    // collector.
    if (roiLength < 1e-3) {
      return new MeasuredCalipers(empty, empty, empty, empty, empty, empty, empty, empty);
    }
    List<Number> samplePositions = params.samplePositions(roi.getLength());

    double outward = params.length2Outward;
    double inward = params.length2Inward;
    List sigmas = params.sigmas;
    boolean failBlackToWhite = params.outsideToInsideDarkToLight;
    double thresh = params.threshold;
    double halfWidth = params.profileHalfWidth;

    ArrayList<Vec> gateHits = new ArrayList<>();
    ArrayList<Double> gateStrengths = new ArrayList<>();
    ArrayList<Double> gatePositions = new ArrayList<>();
    ArrayList profileBoxes = new ArrayList<>();
    ArrayList<Double> pointSignedDistances = new ArrayList<>();
    ArrayList<Boolean> pointAccepted = new ArrayList<>();
    ArrayList<Vec> allCandidateHits = new ArrayList<>();
    ArrayList<Vec> stripeRejectedHits = new ArrayList<>();
    ArrayList<Vec> persistenceRejectedHits = new ArrayList<>();
    // halfWidth is rounded with Math.rint (half to even), and never gives fewer than 1 lateral
    // sample per side. halfWidth 2.4 gives 5 samples across, so 300 per profile; halfWidth 0.3
    // still gives 3, so 180.
    int samplesPerPoint = (Math.max((int) Math.rint(halfWidth), 1) * 2 + 1) * PROFILE_SAMPLES;

    if (collector != null) {
      int profileCount = samplePositions.size();
      collector.caliperProfiles += profileCount;
      // This is counted for every position before any sampling, so the tally stands even if the
      // call later returns null.
      collector.bilinearSamplePoints = (long) profileCount * samplesPerPoint + collector.bilinearSamplePoints;
    }

    for (Number fractionObj : samplePositions) {
      double fraction = fractionObj.doubleValue();
      double step = 1.0;
      // Fraction 0 lies at start and 1 at end. The profile center is then moved by centerInset
      // towards the region center, so distance 0 is offset from the segment by that amount.
      Vec center = start.scale(1.0 - fraction).plus(end.scale(fraction)).minus(normal.scale(params.centerInset));
      Vec along = lineDir;
      double xCenter = center.y;
      double yCenter = center.x;
      if (detailed) {
        // The drawn box is at least 1 px long along the line, even for halfWidth below 0.5. Across
        // the line it spans from inward to outward.
        double halfProfileLength = Math.max(halfWidth, 0.5);
        Vec along2 = along.scale(halfProfileLength);
        profileBoxes.add(g9.j_2.M(new Vec[] {
            center.minus(along2).minus(normal.scale(inward)),
            center.plus(along2).minus(normal.scale(inward)),
            center.plus(along2).plus(normal.scale(outward)),
            center.minus(along2).plus(normal.scale(outward))}));
      }
      Long stageStart = collector != null ? Long.valueOf(System.nanoTime()) : null;
      Double zero = 0.0;
      int lateralSamples = Math.max((int) Math.rint(halfWidth), 1);
      int kernelSize = 2 * lateralSamples + 1;
      ArrayList<Double> distances = new ArrayList<>(PROFILE_SAMPLES);
      for (int i = 0; i < PROFILE_SAMPLES; i++) {
        distances.add(zero);
      }
      ArrayList<Double> intensities = new ArrayList<>(PROFILE_SAMPLES);
      for (int i = 0; i < PROFILE_SAMPLES; i++) {
        intensities.add(zero);
      }
      double[] laterals = new double[kernelSize];
      for (int k = 0; k < PROFILE_SAMPLES; k++) {
        // tt runs from 0 to 1 inclusive over 60 samples. With the fail convention the profile runs
        // from +outward down to -inward, so step is negative. For example, outward 20 and inward
        // 39 give step 1.0 in pass mode and -1.0 in fail mode.
        double tt = (double) k / (PROFILE_SAMPLES - 1);
        double t = failBlackToWhite
            ? outward - (outward + inward) * tt
            : -inward + (outward + inward) * tt;
        distances.set(k, t);
        double xb = xCenter + t * nx;
        double yb = yCenter + t * ny;
        for (int i = -lateralSamples; i <= lateralSamples; i++) {
          double xi = xb + i * ux;
          double yi = yb + i * uy;
          laterals[i + lateralSamples] = sampleBilinear(gray, yi, xi);
        }
        intensities.set(k, trimmedMeanArray(laterals));
      }
      if (collector != null) {
        collector.addStageTime("profile_sampling", stageStart);
      }
      Long dogStart = collector != null ? Long.valueOf(System.nanoTime()) : null;
      DetectedEdge selected;
      if (params.thinLineSafePaperEdge) {
        Iterable thinLineCandidates;
        // The thin-line path only handles the pass convention. With failBlackToWhite set, every
        // position yields no candidate and so no hit. intensities always holds PROFILE_SAMPLES
        // values here, so the size test passes.
        if (intensities.size() >= 7 && !failBlackToWhite) {
          if (distances.size() > 1) {
            step = distances.get(1) - distances.get(0);
          }
          // Candidates must lie strictly more than 2.5 steps inside both profile ends. With step
          // 1.0, inward 39 and outward 20 that is (-36.5, 17.5). Refined positions are checked
          // against the same bounds.
          double margin = Math.abs(step) * 2.5;
          v9.a_2 indices = g9.j_2.L(distances);
          ArrayList<Object> insideIndices = new ArrayList<>();
          Iterator indexIterator = indices.iterator();
          while (indexIterator.hasNext()) {
            Object index = indexIterator.next();
            int i = ((Number) index).intValue();
            if (distances.get(i) > -inward + margin && distances.get(i) < outward - margin) {
              insideIndices.add(index);
            }
          }
          Set allowedIndices = g9.i_2.k0(insideIndices);
          if (!allowedIndices.isEmpty()) {
            // If the kernel count and sigma count differ, the whole call returns null rather than
            // an empty result, so callers must handle null. Collector counts already added are
            // kept.
            if (cachedKernels.size() != sigmas.size()) {
              Failures.fail("DoG kernel cache does not match configured sigmas");
              return null;
            }
            ArrayList<DetectedEdge> detected = new ArrayList<>();
            int n = intensities.size();
            double[] response = new double[n];
            int kernelCount = sigmas.size();
            for (int s = 0; s < kernelCount; s++) {
              convolveSeries(intensities, cachedKernels.get(s), response);
              int last = n - 2;
              // Only indices 2 to n-3 are examined, so i-1 and i+1 are always in range.
              for (int i = 2; i < last; i++) {
                double value = response[i];
                double edgeStrength = -value;
                // Light-to-dark crossings show up as local minima of the response.
                boolean localMinimum = value < response[i - 1] && value < response[i + 1];
                // The threshold is inclusive: a strength equal to thresh is kept.
                if (allowedIndices.contains(i) && localMinimum && !(edgeStrength < thresh)) {
                  double refined = refineEdgePosition(distances, response, i);
                  if (!(refined <= -inward + margin) && !(refined >= outward - margin)) {
                    detected.add(new DetectedEdge(Double.valueOf(refined), edgeStrength));
                  }
                }
              }
            }
            if (detected.isEmpty()) {
              thinLineCandidates = empty;
            } else {
              // Merge nearby detections from all scales, keeping the strongest of each cluster.
              double clusterTolerancePx = Math.max(Math.abs(step) * 1.25, 1.5);
              List sortedByDistance = g9.i_2.e0(detected, new ProjectionFn(7));
              ArrayList<DetectedEdge> bestCandidates = new ArrayList<>();
              thinLineCandidates = bestCandidates;
              ArrayList<DetectedEdge> currentCluster = new ArrayList<>();
              for (DetectedEdge edge : (List<DetectedEdge>) sortedByDistance) {
                DetectedEdge previous = currentCluster.isEmpty() ? null : currentCluster.get(currentCluster.size() - 1);
                Double previousValue = previous != null ? previous.distance : null;
                Double currentValue = edge.distance;
                // Each detection is linked to the last member added, so a chain of detections each
                // within tolerance of its neighbour forms one cluster, even if its ends are
                // further apart. On equal strength the earlier member is kept.
                if (!currentCluster.isEmpty()
                    && previousValue != null
                    && currentValue != null
                    && Math.abs(currentValue - previousValue) > clusterTolerancePx) {
                  DetectedEdge strongest = null;
                  for (DetectedEdge member : currentCluster) {
                    if (strongest == null || Double.compare(strongest.strength, member.strength) < 0) {
                      strongest = member;
                    }
                  }
                  bestCandidates.add(strongest);
                  currentCluster = new ArrayList<>();
                }
                currentCluster.add(edge);
              }
              if (!currentCluster.isEmpty()) {
                DetectedEdge strongest = null;
                for (DetectedEdge member : currentCluster) {
                  if (strongest == null || Double.compare(strongest.strength, member.strength) < 0) {
                    strongest = member;
                  }
                }
                bestCandidates.add(strongest);
              }
            }
          } else {
            thinLineCandidates = empty;
          }
        } else {
          thinLineCandidates = empty;
        }

        // Candidates are tried in this order, and the first that passes both checks is taken. When
        // several would pass, this order decides the pick, not strength alone.
        List sortedCandidates = g9.i_2.e0(thinLineCandidates, new ProjectionFn(9));
        SemanticEdgeSelection semanticSelection;
        semantic: {
          if (sortedCandidates.isEmpty()) {
            semanticSelection = new SemanticEdgeSelection(null, empty, empty, empty, 0);
          } else {
            // The floors keep short references usable: referenceLength 100 gives 4 and 12 px, and
            // 400 gives 10 and 20 px.
            double narrowExtensionPx = Math.max(4.0, THINLINE_SEMANTIC_NARROW_EXTENSION_FRACTION * referenceLength);
            double wideExtensionPx = Math.max(12.0, THINLINE_SEMANTIC_WIDE_EXTENSION_FRACTION * referenceLength);
            ArrayList<DetectedEdge> stripeRejected = new ArrayList<>();
            ArrayList<DetectedEdge> persistenceRejected = new ArrayList<>();
            int highResolutionSamplePoints = 0;
            candidateLoop:
            for (DetectedEdge edge : (List<DetectedEdge>) sortedCandidates) {
              Double signedDistance = edge.distance;
              if (signedDistance == null) {
                continue;
              }
              double candidateDistance = signedDistance;
              // The stripe reaches wideExtensionPx before the candidate and narrow plus wide after
              // it, clamped to 1 px inside the profile ends. It always runs in increasing
              // distance.
              double stripeStart = candidateDistance - wideExtensionPx;
              double clampedStart = Math.max(-inward + 1.0, stripeStart);
              double narrowEnd = candidateDistance + narrowExtensionPx;
              double clampedEnd = Math.min(outward - 1.0, narrowEnd + wideExtensionPx);
              DenseProfile stripe;
              // When clamping empties the range, every band below has fewer than 6 values and the
              // candidate ends up persistence-rejected.
              if (clampedEnd <= clampedStart) {
                stripe = new DenseProfile(new double[0], new double[0], 0);
              } else {
                // Resample the profile at one pixel spacing around the candidate.
                int stripeLateral = Math.max((int) Math.rint(halfWidth), 1);
                int stripeKernelSize = stripeLateral * 2 + 1;
                // The stripe takes one sample per pixel plus the start, at least 2, with the last
                // clamped to clampedEnd. For example, start -10.3 and end 21.9 give 33 samples,
                // the last at 21.7.
                int count = Math.max((int) Math.floor(clampedEnd - clampedStart) + 1, 2);
                double[] stripeDistances = new double[count];
                double[] stripeValues = new double[count];
                double[] stripeLaterals = new double[stripeKernelSize];
                for (int j = 0; j < count; j++) {
                  double distance = Math.min(clampedStart + j, clampedEnd);
                  stripeDistances[j] = distance;
                  double xb = ny * distance + yCenter;
                  double yb = distance * nx + xCenter;
                  for (int i = -stripeLateral; i <= stripeLateral; i++) {
                    stripeLaterals[i + stripeLateral] = sampleBilinear(gray, uy * i + xb, ux * i + yb);
                  }
                  stripeValues[j] = trimmedMeanArray(stripeLaterals);
                }
                stripe = new DenseProfile(stripeDistances, stripeValues, stripeKernelSize);
              }
              double[] values = stripe.values;
              // Each stripe costs its length times its lateral width in bilinear samples. The
              // total is added to the collector once per position.
              highResolutionSamplePoints = values.length * stripe.transverseSamplesPerPoint + highResolutionSamplePoints;
              // The 2 px just before the candidate are kept out of the bright band.
              double frontEnd = candidateDistance - 2.0;

              // Thin dark stripe: a dip right after the candidate followed by a return to the bright level.
              List before = valuesInRange(stripe, stripeStart, frontEnd);
              if (before.size() >= 6) {
                double level = trimmedMean(before);
                // With thresh 10 both levels are level - 15. With thresh 4, lowLevel is level - 8
                // and highLevel is level - 12. highLevel is never above lowLevel.
                double dropThreshold = Math.max(8.0, thresh * 1.5);
                double lowLevel = level - dropThreshold;
                double highLevel = level - Math.max(12.0, dropThreshold);
                int highBefore = 0;
                for (Object sample : before) {
                  if (((Number) sample).doubleValue() >= highLevel && ++highBefore < 0) {
                    g9.j_2.O();
                    throw null;
                  }
                }
                // At least 70% of the before band must be at or above highLevel. The band holds at
                // least 6 values, so the ratio is defined.
                if (!((double) highBefore / before.size() < 0.7)) {
                  double[] sampleDistances = stripe.distances;
                  int sampleCount = sampleDistances.length;
                  boolean sawLow = false;
                  Double leadingSigned = null;
                  // Within [d+1, narrowEnd], a sample at or below lowLevel must come first. A
                  // later sample above lowLevel and at or above highLevel then marks where the
                  // dark stripe ends.
                  for (int j = 0; j < sampleCount; j++) {
                    double sampleSigned = sampleDistances[j];
                    if (sampleSigned < candidateDistance + 1.0 || sampleSigned > narrowEnd) {
                      continue;
                    }
                    double sampleValue = values[j];
                    if (sampleValue <= lowLevel) {
                      sawLow = true;
                      continue;
                    }
                    if (!sawLow || !(sampleValue >= highLevel)) {
                      continue;
                    }
                    leadingSigned = sampleSigned;
                    break;
                  }
                  if (leadingSigned != null) {
                    double tipSigned = leadingSigned;
                    List after = valuesInRange(stripe, tipSigned + 1.0, tipSigned + wideExtensionPx);
                    if (after.size() >= 6) {
                      int highAfter = 0;
                      for (Object sample : after) {
                        if (((Number) sample).doubleValue() >= highLevel && ++highAfter < 0) {
                          g9.j_2.O();
                          throw null;
                        }
                      }
                      // If at least 70% of the following wide band is bright again, the dip was a
                      // thin stripe. The candidate is dropped and never reaches the persistence
                      // check.
                      if ((double) highAfter / after.size() >= 0.7) {
                        stripeRejected.add(edge);
                        continue candidateLoop;
                      }
                    }
                  }
                }
              }

              // Real edge: bright before the candidate, and it stays dark after it.
              List beforeBand = valuesInRange(stripe, stripeStart, frontEnd);
              List afterBand = valuesInRange(stripe, candidateDistance + 2.0, candidateDistance + wideExtensionPx);
              if (beforeBand.size() >= 6 && afterBand.size() >= 6) {
                double beforeLevel = trimmedMean(beforeBand);
                double afterLevel = trimmedMean(afterBand);
                double dropThreshold = Math.max(8.0, thresh * 1.5);
                // The before band must exceed the after band by at least dropThreshold. Then 70%
                // of the before band must be at or above highLevel, and 70% of the after band at
                // or below lowLevel.
                if (!(beforeLevel - afterLevel < dropThreshold)) {
                  double highLevel = beforeLevel - Math.max(12.0, dropThreshold);
                  double lowLevel = beforeLevel - dropThreshold;
                  int highCount = 0;
                  for (Object sample : beforeBand) {
                    if (((Number) sample).doubleValue() >= highLevel && ++highCount < 0) {
                      g9.j_2.O();
                      throw null;
                    }
                  }
                  double highFraction = (double) highCount / beforeBand.size();
                  int lowCount = 0;
                  for (Object sample : afterBand) {
                    if (((Number) sample).doubleValue() <= lowLevel && ++lowCount < 0) {
                      g9.j_2.O();
                      throw null;
                    }
                  }
                  double lowFraction = (double) lowCount / afterBand.size();
                  if (highFraction >= 0.7 && lowFraction >= 0.7) {
                    semanticSelection = new SemanticEdgeSelection(
                        edge, sortedCandidates, stripeRejected, persistenceRejected, highResolutionSamplePoints);
                    break semantic;
                  }
                }
              }
              // A candidate that fails here is recorded as persistence-rejected, including one
              // whose bands held fewer than 6 values.
              persistenceRejected.add(edge);
            }
            semanticSelection = new SemanticEdgeSelection(
                null, sortedCandidates, stripeRejected, persistenceRejected, highResolutionSamplePoints);
          }
        }
        if (collector != null) {
          collector.bilinearSamplePoints += (long) Math.max(semanticSelection.highResolutionSamplePoints, 0);
        }
        if (detailed) {
          for (DetectedEdge edge : (List<DetectedEdge>) semanticSelection.allCandidates) {
            Double candidateDistance = edge.distance;
            Vec candidate = candidateDistance != null ? center.plus(normal.scale(candidateDistance)) : null;
            if (candidate != null) {
              allCandidateHits.add(candidate);
            }
          }
          for (DetectedEdge edge : (List<DetectedEdge>) semanticSelection.stripeRejected) {
            Double rejectedDistance = edge.distance;
            Vec rejected = rejectedDistance != null ? center.plus(normal.scale(rejectedDistance)) : null;
            if (rejected != null) {
              stripeRejectedHits.add(rejected);
            }
          }
          for (DetectedEdge edge : (List<DetectedEdge>) semanticSelection.persistenceRejected) {
            Double rejectedDistance = edge.distance;
            Vec rejected = rejectedDistance != null ? center.plus(normal.scale(rejectedDistance)) : null;
            if (rejected != null) {
              persistenceRejectedHits.add(rejected);
            }
          }
        }
        selected = semanticSelection.selected;
        if (selected == null) {
          // A null distance with strength 0 marks "no edge". It is rejected at the gate below.
          selected = new DetectedEdge(null, 0.0);
        }
      } else {
        List edges;
        if (intensities.size() >= 7) {
          if (distances.size() > 1) {
            step = distances.get(1) - distances.get(0);
          }
          double margin = Math.abs(step) * 2.5;
          v9.a_2 indices = g9.j_2.L(distances);
          ArrayList<Object> insideIndices = new ArrayList<>();
          Iterator indexIterator = indices.iterator();
          while (indexIterator.hasNext()) {
            Object index = indexIterator.next();
            int i = ((Number) index).intValue();
            if (distances.get(i) > -inward + margin && distances.get(i) < outward - margin) {
              insideIndices.add(index);
            }
          }
          if (!insideIndices.isEmpty()) {
            ArrayList<DetectedEdge> perKernelBest = new ArrayList<>();
            if (cachedKernels.size() != sigmas.size()) {
              Failures.fail("DoG kernel cache does not match configured sigmas");
              return null;
            }
            int n = intensities.size();
            double[] response = new double[n];
            int kernelCount = sigmas.size();
            for (int s = 0; s < kernelCount; s++) {
              convolveSeries(intensities, cachedKernels.get(s), response);
              v9.a_2 interior = a.a_2.J(2, n - 2);
              ArrayList<Object> extrema = new ArrayList<>();
              Iterator interiorIterator = interior.iterator();
              while (interiorIterator.hasNext()) {
                Object index = interiorIterator.next();
                int i = ((Number) index).intValue();
                // Fail convention looks for maxima of the response, pass convention for minima.
                boolean extremum;
                if (failBlackToWhite) {
                  extremum = response[i] > response[i - 1] && response[i] > response[i + 1];
                } else {
                  extremum = response[i] < response[i - 1] && response[i] < response[i + 1];
                }
                if (insideIndices.contains(i) && extremum && responseStrength(params, response, i) >= thresh) {
                  extrema.add(index);
                }
              }
              ArrayList<Object> peaks = new ArrayList<>(extrema);
              DetectedEdge best;
              pick: {
                List chosen;
                if (peaks.isEmpty()) {
                  // No extremum: fall back to the strongest allowed sample.
                  Integer strongestIndex = null;
                  double strongestValue = 0.0;
                  for (Object candidateIndex : insideIndices) {
                    double value = responseStrength(params, response, ((Number) candidateIndex).intValue());
                    if (strongestIndex == null || Double.compare(strongestValue, value) < 0) {
                      strongestIndex = (Integer) candidateIndex;
                      strongestValue = value;
                    }
                  }
                  chosen = peaks;
                  if (strongestIndex == null) {
                    best = null;
                    break pick;
                  }
                  // The fallback index is used only if it reaches thresh itself. Otherwise chosen
                  // stays empty and this kernel contributes nothing.
                  if (responseStrength(params, response, strongestIndex) >= thresh) {
                    chosen = g9.j_2.N(new Integer[] {strongestIndex});
                  }
                } else {
                  chosen = peaks;
                }
                if (!chosen.isEmpty()) {
                  ScoreComparator byStrength = new ScoreComparator(1, params, response);
                  ScoreComparator order = new ScoreComparator(2, byStrength, distances);
                  // One index is taken from the list ordered by strength and distance. Its refined
                  // position is still subject to the margin bounds.
                  if (chosen.size() > 1) {
                    Collections.sort(chosen, order);
                  }
                  int index = ((Number) g9.i_2.W(chosen)).intValue();
                  double refined = refineEdgePosition(distances, response, index);
                  if (!(refined <= -inward + margin) && !(refined >= outward - margin)) {
                    best = new DetectedEdge(refined, responseStrength(params, response, index));
                  } else {
                    best = null;
                  }
                } else {
                  best = null;
                }
              }
              if (best != null) {
                perKernelBest.add(best);
              }
            }
            // Each kernel contributes at most one edge, and the strongest across kernels wins. On
            // equal strength the earlier kernel is kept.
            if (!perKernelBest.isEmpty()) {
              DetectedEdge strongest = null;
              for (DetectedEdge edge : perKernelBest) {
                if (strongest == null || Double.compare(strongest.strength, edge.strength) < 0) {
                  strongest = edge;
                }
              }
              edges = y.d_2.y(strongest);
            } else {
              edges = empty;
            }
          } else {
            edges = empty;
          }
        } else {
          edges = empty;
        }
        if (edges.isEmpty()) {
          selected = new DetectedEdge(null, 0.0);
        } else {
          DetectedEdge strongest = null;
          for (DetectedEdge edge : (List<DetectedEdge>) edges) {
            if (strongest == null || Double.compare(strongest.strength, edge.strength) < 0) {
              strongest = edge;
            }
          }
          selected = strongest;
          if (selected == null) {
            selected = new DetectedEdge(null, 0.0);
          }
        }
      }
      double strength = selected.strength;
      Double distance = selected.distance;
      if (collector != null) {
        collector.addStageTime("dog_edge_detection", dogStart);
      }
      // A position becomes a hit only if it has a distance and a strength above 0. In detailed
      // mode pointAccepted gets one entry per position, while the gate lists hold only accepted
      // ones, so their indices do not line up.
      if (distance != null && !(strength <= 0.0)) {
        if (detailed) {
          pointAccepted.add(Boolean.TRUE);
        }
        gateHits.add(center.plus(normal.scale(distance)));
        pointSignedDistances.add(distance);
        gateStrengths.add(Double.valueOf(strength));
        gatePositions.add(Double.valueOf(fraction));
      } else if (detailed) {
        pointAccepted.add(Boolean.FALSE);
      }
    }
    Long filterStart = collector != null ? Long.valueOf(System.nanoTime()) : null;
    ArrayList filteredHits;
    ArrayList filteredStrengths;
    ArrayList filteredPositions;
    // With fewer than 4 hits there is no outlier filtering, and the gate lists are returned
    // unchanged.
    if (gateHits.size() >= 4) {
      // Drop hits whose signed distance is far from the median distance.
      double medianDist = median(g9.i_2.d0(pointSignedDistances));
      ArrayList<Double> deviations = new ArrayList<>(g9.k_2.P(pointSignedDistances));
      int distanceCount = pointSignedDistances.size();
      int d = 0;
      while (d < distanceCount) {
        Double sd = pointSignedDistances.get(d);
        d++;
        deviations.add(Double.valueOf(Math.abs(sd - medianDist)));
      }
      // The limit is 2.5 times the median deviation but never under 4 px. A median deviation of 1
      // gives 4 px; a median deviation of 3 gives 7.5 px.
      double maxInlierDeviation = Math.max(median(g9.i_2.d0(deviations)) * 2.5, 4.0);
      filteredHits = new ArrayList<>();
      filteredStrengths = new ArrayList<>();
      filteredPositions = new ArrayList<>();
      int hitCount = gateHits.size();
      for (int i = 0; i < hitCount; i++) {
        double deviation = Math.abs(pointSignedDistances.get(i) - medianDist);
        // The limit is inclusive. Hits, strengths and positions share one index, so they stay
        // parallel.
        if (deviation <= maxInlierDeviation) {
          filteredHits.add(gateHits.get(i));
          filteredStrengths.add(gateStrengths.get(i));
          filteredPositions.add(gatePositions.get(i));
        }
      }
    } else {
      filteredStrengths = gateStrengths;
      filteredPositions = gatePositions;
      filteredHits = gateHits;
    }
    if (collector != null) {
      collector.addStageTime("point_filtering", filterStart);
    }
    return new MeasuredCalipers(
        filteredHits,
        profileBoxes,
        filteredStrengths,
        pointAccepted,
        filteredPositions,
        allCandidateHits,
        stripeRejectedHits,
        persistenceRejectedHits);
  }

    /**
     * Rejects a plane buffer too short for the given geometry. The last pixel sits at
     * (width-1)*pixelStride + (height-1)*rowStride. For example, width 4, height 3, pixelStride 2
     * and rowStride 10 need 3*2 + 2*10 + 1 = 27 bytes.
     */
    public static void checkPlaneLength(byte[] buf,
                                        int rowStride,
                                        int pixelStride,
                                        int width,
                                        int height,
                                        String label) {
        // Index of the last byte the plane has to reach, plus one.
        long required = 0;
        // An empty plane (zero or negative width or height) needs no bytes and always passes.
        if (width > 0 && height > 0) {
            // The arithmetic is done in long so that large strides cannot overflow int before the
            // comparison.
            required = (long)(width - 1) * pixelStride + (long)(height - 1) * rowStride + 1L;
        }

        if (required > buf.length) {
            throw new IllegalArgumentException(label + " plane is incomplete: "
                    + "requires " + required + " bytes, got " + buf.length);
        }
    }

    /**
     * Returns null when no candidate carries the label key, rather than the 0.0 that median gives
     * for an empty list.
     */
    public static Double medianWidthFor(String key, List<RingCandidate> candidates) {
        List<RingCandidate> matching = candidates.stream().filter(pc -> ValueUtils.areEqual(pc.color, key)).collect(Collectors.toList());

        ArrayList<Double> widths = new ArrayList<>(CollectionUtils2.snapshot(matching));

        for (RingCandidate pc : matching) {
            widths.add(pc.radius);
        }
        List<Double> sorted = IterableUtils.sorted(widths);
        if (sorted.isEmpty()) return null;
        return median(sorted);
    }

    public static MatOfPoint toPolygon(List<Vec> quad) {
        ArrayList<Point> points = new ArrayList<>(CollectionUtils2.snapshot(quad));
        for (Vec v : quad) points.add(v.toPoint());
        Point[] arr = points.toArray(new Point[0]);
        // The Contour gets an array of its own, separate from the one taken from the list.
        Point[] copy = Arrays.copyOf(arr, arr.length);
        return new MatOfPoint(copy);
    }

    public static EdgeDetection fitQuad(
            QuadDetector detector,
            Mat gray,
            Mat mask,
            Vec center,
            double outerRadius,
            CaliperParams params,
            StageRecorder recorder,
            boolean includeDebug,
            int defaultsMask
    ) {
        final double cx = center.x, cy = center.y;
        final double qs = params.quadScale;
        // Bits of defaultsMask mark arguments left at their defaults
        StageRecorder rec = (defaultsMask & 0x80) != 0 ? null : recorder;
        if ((defaultsMask & 0x100) != 0) includeDebug = true;
        // Initial bounding square
        double r = Math.max(outerRadius, 1.0);
        List<Vec> boundingSquare = orderQuadCorners(Lists.asList(
                new Vec(cx - r, cy - r),
                new Vec(cx + r, cy - r),
                new Vec(cx + r, cy + r),
                new Vec(cx - r, cy + r)
        ));
        List<Vec> initQuad;
        // A scale within 1e-9 of 1 copies the corners unchanged instead of scaling them around the
        // centre.
        if (Math.abs(qs - 1.0) < 1e-9) {
            ArrayList<Vec> base = new ArrayList<Vec>(CollectionUtils2.snapshot(boundingSquare));
            for (Vec c : boundingSquare) {
                base.add(Vec.copy(c));
            }
            initQuad = base;
        } else {
            ArrayList<Vec> scaled = new ArrayList<>(CollectionUtils2.snapshot(boundingSquare));
            for (Vec c : boundingSquare) {
                scaled.add(center.plus(c.minus(center).scale(qs)));
            }
            initQuad = orderQuadCorners(scaled);
        }
        if (rec != null) rec.record("07_init_quad");

        CaliperProfileCollector prof = rec != null ? new CaliperProfileCollector(false) : null;
        Long grayGaussianStart = prof != null ? System.nanoTime() : null;
        Mat gray32 = new Mat(), grayGaussian = new Mat();
        Imgproc.cvtColor(gray, gray32, 6);
        Imgproc.GaussianBlur(gray32, grayGaussian, new Size2((double) 3, (double) 3), 0.0);
        if (prof != null) prof.addStageTime("gray_gaussian_blur", grayGaussianStart);
        // The float intermediate is released once the blur has been produced.
        gray32.release();

        Long grayCopyStart = prof != null ? System.nanoTime() : null;
        int grayGaussianWidth = grayGaussian.cols();
        int grayGaussianHeight = grayGaussian.rows();
        // Holds one byte per pixel of the blurred image. A short copy is treated as an error
        // rather than leaving part of the buffer as zeros.
        byte[] gdb = new byte[grayGaussianWidth * grayGaussianHeight];
        int copiedCount = grayGaussian.get(0, 0, gdb);
        int expectedCount = gdb.length;
        if (copiedCount != expectedCount) {
            throw new IllegalStateException(FieldHashes.incompleteCopyMessage(
                    expectedCount,
                    copiedCount,
                    "Gray buffer copy incomplete: expected ",
                    ", got "
            ));
        }
        GrayImageBuffer grayAccessor = new GrayImageBuffer(gdb, grayGaussianWidth, grayGaussianHeight);
        if (prof != null) prof.addStageTime("gray_buffer_copy", grayCopyStart);
        grayGaussian.release(); // done with the Mat — accessor owns the data now

        List gaussians = detector.gaussianKernels(params.sigmas);
        // The area is floored at 1 so an empty mask still gives a positive area for overlap
        // scoring.
        int objectAreaPx = Math.max(Core.countNonZero(mask), 1);
        // Search over rotation angles: -45° to +45° in 5° steps
        AngleCandidate best = null;
        // The bound of 47.5 lets +45 run even if the 5-degree sum drifts slightly, so 19 angles
        // are tried: -45, -40, … up to +45.
        for (double angleDeg = -45.0; angleDeg <= 47.5; angleDeg += 5.0) {
            Long angleStart = prof != null ? System.nanoTime() : null;

            // Rotate initQuad around center
            List<Vec> rotated;
            if (Math.abs(angleDeg) > 1e-6) {
                double rad = Math.toRadians(angleDeg);
                double cosA = Math.cos(rad);
                double sinA = Math.sin(rad);
                ArrayList<Vec> tmp = new ArrayList<Vec>(CollectionUtils2.snapshot(initQuad));
                for (Vec c : initQuad) {
                    double dx = c.x - cx;
                    double dy = c.y - cy;
                    // This is a standard rotation about (cx, cy). The result goes back through
                    // orderQuadCorners, as the bounding square did, before sides are taken from
                    // the fixed index pairs below.
                    tmp.add(new Vec(
                            dx * cosA - dy * sinA + cx,
                            dy * cosA + dx * sinA + cy
                    ));
                }
                rotated = orderQuadCorners(tmp);
            } else {
                ArrayList<Vec> tmp = new ArrayList<Vec>(CollectionUtils2.snapshot(initQuad));
                for (Vec c : initQuad) tmp.add(Vec.copy(c));
                rotated = tmp;
            }

            List<Vec> quad;
            QuadDebug dbg;
            QuadDebug retryDbg = new QuadDebug(null, 0, -1);
            retry_loop:
            {
                int attemptIdx = 0;
                // There are at most two attempts: the full edge threshold, then 75% of it with a
                // floor of 1.0. For example, 8.0 then 6.0, or 1.2 then 1.0. The first attempt that
                // fits all four sides wins.
                for (Double t : Lists.asList(
                        params.threshold,
                        Math.max(1.0, params.threshold * 0.75)
                )) {
                    if (prof != null) {
                        boolean isRetryAttempt = attemptIdx > 0;
                        prof.fitAttempts++;
                        if (isRetryAttempt) prof.retryAttempts++;
                    }
                    attemptIdx++;
                    double trial = t;
                    // Only the edge threshold changes between attempts. Every other caliper
                    // setting comes from params.
                    CaliperParams trialParams = CaliperParams.copy(params, trial, 1048567);
                    List<KeyValue> sidePairs = Lists.asList(
                            new KeyValue(0, 1),
                            new KeyValue(1, 2),
                            new KeyValue(2, 3),
                            new KeyValue(3, 0)
                    );
                    List<String> sideNames = Lists.asList("top", "right", "bottom", "left");

                    List<Line> lines = new ArrayList<>();
                    QuadDebug localDbg = new QuadDebug(null, grayAccessor.width, -4097);
                    for (int pairIdx = 0, nPairs = sidePairs.size(); pairIdx < nPairs; pairIdx++) {
                        KeyValue fP = sidePairs.get(pairIdx);
                        String sN = sideNames.get(pairIdx);
                        LineCaliperRoi roi = new LineCaliperRoi(rotated.get((Integer) fP.first), rotated.get((Integer) fP.second), center, sN);
                        if (includeDebug) {
                            localDbg.numCalipersPerEdge.put(sN, trialParams.samplePositions(roi.getLength()).size());
                        }
                        MeasuredCalipers profileResult = detectEdges(grayAccessor, roi, trialParams, outerRadius, prof, gaussians, includeDebug);
                        List projPoints = profileResult.points;
                        List projWeights = profileResult.weights;
                        localDbg.caliperPoints.put(sN, projPoints);
                        localDbg.pointWeights.put(sN, projWeights);
                        if (includeDebug) {
                            localDbg.caliperRois.put(sN, profileResult.rois);
                            localDbg.caliperDetected.put(sN, profileResult.detected);
                            localDbg.allPaperEdgeCandidates.put(sN, profileResult.allCandidatePoints);
                            localDbg.stripeRejectedCandidates.put(sN, profileResult.stripeRejectedPoints);
                            localDbg.persistenceRejectedCandidates.put(sN, profileResult.persistenceRejectedPoints);
                        }
                        // Coverage compares the positions that produced an edge with the sampled
                        // positions. It is kept only for debug output.
                        double spanCoverage = computeFillRatio(profileResult.positions, trialParams.samplePositions(roi.getLength()));
                        if (includeDebug) localDbg.caliperSpanCoverage.put(sN, spanCoverage);

                        Line refined = null;
                        List inliers = EmptyListHolder.INSTANCE;
                        // Also check enough points for Huber fitting
                        if (projPoints.size() >= 3 && (!trialParams.thinLineSafePaperEdge
                                || isPeakedDistribution(profileResult.positions, trialParams.samplePositions(roi.getLength())))) {
                            Long huberStart = prof != null ? System.nanoTime() : null;
                            LineFit huberResult = fitRobustLine(projPoints, projWeights, trialParams);
                            refined = huberResult.line;
                            inliers = huberResult.inliers;
                            if (prof != null) prof.addStageTime("huber_line_fitting", huberStart);
                        }
                        lines.add(refined);
                        localDbg.inlierPoints.put(sN, inliers);
                    }
                    localDbg.fittedLines = lines;
                    localDbg.initQuad = rotated;
                    boolean anyMissing = false;
                    for (Line line : lines) {
                        if (line == null) {
                            anyMissing = true;
                            break;
                        }
                    }
                    QuadFitResult fitResult;
                    if (anyMissing) {
                        fitResult = new QuadFitResult(null, localDbg);
                    } else {
                        Long qStart = prof != null ? System.nanoTime() : null;
                        List<Vec> corners = computeCorners(IterableUtils.nonNull(lines));
                        if (prof != null) prof.addStageTime("quad_intersections", qStart);
                        fitResult = new QuadFitResult(corners, localDbg);
                    }
                    retryDbg = fitResult.debug;
                    retryDbg.thresholdUsed = trial;
                    // A missing line on any side sends this angle to the weaker threshold. If both
                    // attempts fail, quad stays null and dbg holds the last attempt's debug.
                    if (fitResult.quad == null) {
                        continue;
                    }
                    quad = fitResult.quad;
                    dbg = fitResult.debug;

                    break retry_loop;
                }
                // Reached only when no attempt broke out with corners.
                quad = null;
                dbg = retryDbg;
            }

            // Compute components for scoring
            double quality = -1e18;

            if (quad != null) {
                if (prof != null) prof.successfulAngles++;
                Long scoreStart = prof != null ? System.nanoTime() : null;
                int edgePtCount = 0;
                for (Object pts : dbg.caliperPoints.values()) edgePtCount += ((List) pts).size();
                int inlierCount = 0;
                for (Object ins : dbg.inlierPoints.values()) inlierCount += ((List) ins).size();
                boolean ghost = false;
                for (String sn : Lists.asList("top", "right", "bottom", "left")) {
                    List sidePts = (List) dbg.caliperPoints.get(sn);
                    if (sidePts == null) {
                        sidePts = EmptyListHolder.INSTANCE;
                    }
                    // A side with fewer than two caliper points counts as a ghost edge. Together
                    // with fewer than 8 points in total, it leaves the angle at the -1e18 floor.
                    if (sidePts.size() < 2) {
                        ghost = true;
                        break;
                    }
                }
                if (edgePtCount < 8 || ghost) {
                    quality = -1e18;
                } else {
                    IntRange sides = RangeUtils.range(0, 4);
                    List<Double> edgeLengths = new ArrayList<>(CollectionUtils2.snapshot(sides));
                    for (int i : sides) {
                        Vec a = quad.get(i), b = quad.get((i + 1) % 4);
                        edgeLengths.add(Math.hypot(a.x - b.x, a.y - b.y));
                    }
                    double meanL = IterableUtils.mean(edgeLengths);
                    double variance = 0.0;
                    for (double l : edgeLengths) variance += Math.pow(l - meanL, 2);
                    // This is the population standard deviation of the four side lengths divided
                    // by their mean, with the mean floored at 1e-3. Sides of 100, 100, 100 and 100
                    // give 0. Sides of 90, 110, 90 and 110 give 10/100 = 0.1.
                    double coeffVar = Math.sqrt(variance / edgeLengths.size()) / Math.max(meanL, 1e-3);
                    double centerInside = isInsidePolygon(quad, center) ? 1.0 : 0.0;
                    double overlap = computeOverlapScore(quad, mask, objectAreaPx);
                    // All four sides got a fitted line
                    boolean linesOk = false;
                    if (!dbg.fittedLines.isEmpty()) {
                        linesOk = true;
                        for (Object fitted : dbg.fittedLines) {
                            if (fitted == null) {
                                linesOk = false;
                                break;
                            }
                        }
                    }

                    // Worked example: all lines fitted (200), overlap 0.9 (360), centre inside
                    // (600), 20 edge points (800), 15 inliers (1800), and coeffVar 0.1 (-250) give
                    // 3510. The point counts dominate, and uneven sides cost 25 per 0.01 of
                    // coeffVar.
                    quality = 200.0 * (linesOk ? 1.0 : 0.0)
                            + (400.0 * overlap
                            + (600.0 * centerInside
                            + (40.0 * edgePtCount
                            + 120.0 * inlierCount
                            - 2500.0 * coeffVar)));
                }
                if (prof != null) prof.addStageTime("quad_mask_scoring", scoreStart);
            }

            // Adopt if best so far
            dbg.initQuad = rotated;
            dbg.searchAngleDeg = angleDeg;
            dbg.score = quality;
            // The comparison is strict, so on equal scores the earlier angle stays. The first
            // angle is always adopted, even at -1e18.
            if (best == null || quality > best.score) {
                // Without includeDebug, only the threshold used and the mask width are carried
                // into the result.
                QuadDebug keptDebug = includeDebug
                        ? dbg
                        : new QuadDebug(dbg.thresholdUsed, dbg.maskWidth, -4225);
                best = new AngleCandidate(angleDeg, quality, quad, rotated, keptDebug);
            }
            if (prof != null) prof.addAngleTiming(angleDeg, angleStart);
        }
        if (best == null) {
            best = new AngleCandidate(0.0, -1e18, null, initQuad, new QuadDebug(null, 0, -1));
        }

        List<Vec> bestOverallCorners = best.quad;
        List<Vec> globalAlignedInit = best.initQuad;
        QuadDebug finalDebug = best.debug;
        finalDebug.initQuad = globalAlignedInit;
        finalDebug.bestAngleDeg = best.angleDeg;
        finalDebug.bestScore = best.score;

        if (includeDebug) {
            finalDebug.objectMask = mask;
            finalDebug.baseInitQuad = initQuad;
            finalDebug.initialQuadScale = qs;
            finalDebug.initialQuadSource = "outerRadius minimum bounding square";
            finalDebug.scanMode = params.thinLineSafePaperEdge
                    ? "inside->outside / light->dark / LAST_VALID / reject thin dark stripe"
                    : params.outsideToInsideDarkToLight
                    ? "outside->inside / dark->light / strongest DoG peak"
                    : "inside->outside / light->dark / strongest DoG peak";
            finalDebug.caliperProfile = prof != null ? prof.buildSummary() : null;
        }

        // The three stage snapshots are recorded after the angle search. The corner stage is
        // recorded only when a quad was found.
        if (rec != null) rec.record("08_caliper_edges_no_lines");
        if (rec != null) rec.record("08_caliper_edges_and_lines");
        if (bestOverallCorners != null && rec != null) rec.record("09_quad_corners");
        return new EdgeDetection(bestOverallCorners, globalAlignedInit, finalDebug);
    }

    /**
     * Expects an already sorted list. An even count averages the two middle values, so [1, 2, 4,
     * 8] gives 3.0. An empty list gives 0.0.
     */
    public static double median(List<Double> sorted) {
        if (sorted.isEmpty()) return 0.0;
        int mid = sorted.size() / 2;
        return sorted.size() % 2 == 1
                ? sorted.get(mid)
                : (sorted.get(mid) + sorted.get(mid - 1)) / 2.0;
    }

    public static Mat colorDiff(Mat before, Mat after) {
        Mat result = Mat.zeros(before.rows(), before.cols(), CvType.CV_8UC3);
        Mat mask = new Mat();
        try {
            Core.bitwise_and(before, after, mask);
            result.setTo(new Scalar(0.0, 255.0, 0.0), mask);
            Core.subtract(after, before, mask);
            result.setTo(new Scalar(0.0, 0.0, 255.0), mask);
            Core.subtract(before, after, mask);
            result.setTo(new Scalar(255.0, 0.0, 0.0), mask);
        } catch (Throwable e) {
            result.release();
            throw e;
        } finally {
            mask.release();
        }
        return result;
    }
    /**
     * detectQuad is static and takes its detector explicitly, using it only for Gaussian kernels and
     * the edge search executor.
     */

    /**
     * Finds the paper quadrilateral from per-side support-tangent candidates.
     * Bit 0x20 of defaultsMask drops the recorder, bit 0x40 turns diagnostics on.
     */
    public static EdgeDetection detectQuad(QuadDetector detector, Mat inputMat, Mat objectMask, Ellipse ellipseZone, double scale,
            CaliperParams params, StageRecorder stageRecorder, boolean enableDiagnostics, int defaultsMask) {
        try {
            StageRecorder recorder;
            if ((defaultsMask & 0x20) != 0) {
                recorder = null;
            } else {
                recorder = stageRecorder;
            }
            if ((defaultsMask & 0x40) != 0) {
                enableDiagnostics = true;
            }
            Ellipse initialQuad = expandQuad(ellipseZone);
            Point quadCenter = initialQuad.center;
            Vec imageCenter = new Vec(quadCenter.x, quadCenter.y);
            Size quadSize = initialQuad.size;
            // The larger side of the expanded quad is the extent passed to every side search.
            double paperExtent = Math.max(quadSize.width, quadSize.height);
            LinkedHashMap initialSides = buildSideRois(initialQuad);
            if (recorder != null) {
                recorder.capture("07_init_quad");
            }
            CaliperProfileCollector profiler;
            if (recorder != null) {
                profiler = new CaliperProfileCollector(true);
            } else {
                profiler = null;
            }
            Long grayStageStart = profiler != null ? Long.valueOf(System.nanoTime()) : null;
            Mat grayMat = new Mat();
            Mat blurredMat = new Mat();
            Imgproc.cvtColor(inputMat, grayMat, 6);
            Imgproc.GaussianBlur(grayMat, blurredMat, new ja.i_2(3.0, 3.0), 0.0);
            if (profiler != null) {
                profiler.addStageTime("gray_gaussian_blur", grayStageStart);
            }
            grayMat.release();
            Long grayBufferStart = profiler != null ? Long.valueOf(System.nanoTime()) : null;
            int grayWidth = blurredMat.cols();
            int grayHeight = blurredMat.rows();
            // The buffer assumes one byte per pixel. A 640 by 480 image needs 307200 bytes, and a
            // short copy throws instead of building a partial buffer.
            int grayBytes = grayWidth * grayHeight;
            byte[] grayData = new byte[grayBytes];
            int copied = blurredMat.get(0, 0, grayData);
            if (copied != grayBytes) {
                String message = Concat.twoValues(grayBytes, copied, "Gray buffer copy incomplete: expected ", ", got ");
                throw new IllegalStateException(message.toString());
            }
            // This buffer, the kernels and initialQuad are shared by all four side tasks.
            GrayImageBuffer gray = new GrayImageBuffer(grayData, grayWidth, grayHeight);
            if (profiler != null) {
                profiler.addStageTime("gray_buffer_copy", grayBufferStart);
            }
            blurredMat.release();
            // The kernels are built once and reused by every side task and by the diagnostic
            // refit.
            List filterKernels = detector.gaussianKernels(params.sigmas);
            LinkedHashMap edgeCandidates = new LinkedHashMap<>();

            // Normal angles searched per side, in degrees; "top" wraps around 0.
            ArrayList topRange = g9.i_2.c0(g9.i_2.i0(a.a_2.H(new v9.c_2(325, 355, 1))),
                    g9.i_2.i0(a.a_2.H(new v9.c_2(0, 35, 1))));
            // Each side searches normal angles 35 degrees either side of its axis. Right is 90 -
            // 35 = 55 to 90 + 35 = 125, and top wraps 325..355 then 0..35 around 0. A 20-degree
            // gap separates neighbouring windows, for example 125 to 145.
            ArrayList topAngles = new ArrayList<>(g9.k_2.P(topRange));
            int topCount = topRange.size();
            int topIndex = 0;
            while (topIndex < topCount) {
                Object angle = topRange.get(topIndex);
                topIndex++;
                topAngles.add(Double.valueOf(((Number) angle).intValue()));
            }
            f9.b_2 topEntry = new f9.b_2("top", topAngles);
            v9.a_2 rightRange = a.a_2.H(new v9.c_2(55, 125, 1));
            ArrayList rightAngles = new ArrayList<>(g9.k_2.P(rightRange));
            Iterator rightIterator = rightRange.iterator();
            while (true) {
                v9.b_2 rangeIterator = (v9.b_2) rightIterator;
                if (!rangeIterator.q) {
                    break;
                }
                rightAngles.add(Double.valueOf(rangeIterator.nextInt()));
            }
            f9.b_2 rightEntry = new f9.b_2("right", rightAngles);
            v9.a_2 bottomRange = a.a_2.H(new v9.c_2(145, 215, 1));
            ArrayList bottomAngles = new ArrayList<>(g9.k_2.P(bottomRange));
            Iterator bottomIterator = bottomRange.iterator();
            while (true) {
                v9.b_2 rangeIterator = (v9.b_2) bottomIterator;
                if (!rangeIterator.q) {
                    break;
                }
                bottomAngles.add(Double.valueOf(rangeIterator.nextInt()));
            }
            f9.b_2 bottomEntry = new f9.b_2("bottom", bottomAngles);
            v9.a_2 leftRange = a.a_2.H(new v9.c_2(235, 305, 1));
            ArrayList leftAngles = new ArrayList<>(g9.k_2.P(leftRange));
            Iterator leftIterator = leftRange.iterator();
            while (true) {
                v9.b_2 rangeIterator = (v9.b_2) leftIterator;
                if (!rangeIterator.q) {
                    break;
                }
                leftAngles.add(Double.valueOf(rangeIterator.nextInt()));
            }
            Set sideEntries = g9.t_2.M(topEntry, rightEntry, bottomEntry, new f9.b_2("left", leftAngles)).entrySet();
            Iterable sideEntryList = g9.i_2.i0(sideEntries);
            Long searchStart = profiler != null ? Long.valueOf(System.nanoTime()) : null;

            // Each side is searched in parallel on the edge search executor.
            ArrayList futures = new ArrayList<>(g9.k_2.P(sideEntryList));
            for (Map.Entry entry : (Iterable<Map.Entry>) sideEntryList) {
                String edgeName = (String) entry.getKey();
                List angles = (List) entry.getValue();
                futures.add(((ExecutorService) detector.bufferB.get())
                        .submit(new EdgeSearchTask(detector, edgeName, angles, initialQuad, paperExtent, gray, params, scale,
                                profiler, filterKernels)));
            }
            // Results are awaited in submission order, and each get blocks until that side
            // finishes. A side task's exception surfaces from get and reaches rethrow below.
            int futureCount = futures.size();
            int futureIndex = 0;
            while (futureIndex < futureCount) {
                Object future = futures.get(futureIndex);
                futureIndex++;
                EdgeSearchResult result = (EdgeSearchResult) ((Future) future).get();
                edgeCandidates.put(result.edgeName, result.candidates);
                if (profiler != null) {
                    String resultEdge = result.edgeName;
                    long elapsed = result.elapsedNanos;
                    // Negative elapsed times are clamped to zero.
                    profiler.edgeSearchNanos.put(resultEdge, Math.max(0L, elapsed));
                    CaliperProfileCollector edgeProfiler = result.profiler;
                    if (edgeProfiler != null) {
                        LinkedHashMap edgeStageNanos = edgeProfiler.stageNanos;
                        for (Map.Entry entry : (Set<Map.Entry>) edgeStageNanos.entrySet()) {
                            String stage = (String) entry.getKey();
                            long stageNanos = ((Number) entry.getValue()).longValue();
                            LinkedHashMap totalStageNanos = profiler.stageNanos;
                            Long previous = (Long) totalStageNanos.get(stage);
                            // Per-side stage times are summed into one total per stage. Because
                            // sides run in parallel, these totals can exceed the wall time
                            // recorded under "edge_candidate_search_wall".
                            totalStageNanos.put(stage, (previous != null ? previous.longValue() : 0L) + stageNanos);
                        }
                        long baseline = profiler.stageNanosBaseline;
                        Collection stageValues = edgeStageNanos.values();
                        profiler.stageNanosBaseline = g9.i_2.f0(stageValues) + baseline;
                        profiler.angleTimings.addAll(edgeProfiler.angleTimings);
                        profiler.fitAttempts += edgeProfiler.fitAttempts;
                        profiler.retryAttempts += edgeProfiler.retryAttempts;
                        profiler.successfulAngles += edgeProfiler.successfulAngles;
                        profiler.caliperProfiles += edgeProfiler.caliperProfiles;
                        profiler.bilinearSamplePoints += edgeProfiler.bilinearSamplePoints;
                    }
                }
            }
            if (profiler != null) {
                profiler.addStageTime("edge_candidate_search_wall", searchStart);
            }
            List edges = g9.j_2.M(new String[]{"top", "right", "bottom", "left"});
            LinkedHashMap sortedByEdge = new LinkedHashMap<>();
            LinkedHashMap selected = new LinkedHashMap<>();
            LinkedHashMap selectedIndexByEdge = new LinkedHashMap<>();
            Iterator edgeIterator = edges.iterator();
            List emptyList;
            while (true) {
                boolean hasNext = edgeIterator.hasNext();
                emptyList = g9.q_2.o;
                if (!hasNext) {
                    break;
                }
                String edge = (String) edgeIterator.next();
                List candidates = (List) edgeCandidates.get(edge);
                // The first candidate in this sorted order is the initial choice. Index 0 is
                // recorded so later adjustments only move forward through the same order.
                List sorted = g9.i_2.e0(candidates == null ? emptyList : candidates, new ProjectionFn(8));
                sortedByEdge.put(edge, sorted);
                IndependentTangentCandidate candidate = (IndependentTangentCandidate) (sorted.isEmpty() ? null : sorted.get(0));
                if (candidate != null) {
                    selected.put(edge, candidate);
                    selectedIndexByEdge.put(edge, 0);
                }
            }

            // Adjacent sides whose tangent angles differ by less than 50 degrees are resolved by
            // moving the lower-scoring side (tried first) to its next compatible candidate.
            IndependentTangentSelection selection;
            selectionSearch: {
                // Conflict resolution needs a candidate on all four sides. Otherwise the selection
                // reports "missing edge candidate" with zero adjustments.
                if (selected.size() == edges.size()) {
                    Iterable sortedLists = sortedByEdge.values();
                    int totalCandidates = 0;
                    for (List sortedList : (Iterable<List>) sortedLists) {
                        totalCandidates += sortedList.size();
                    }
                    int iteration = 0;
                    // Each pass either moves one side to a later candidate or leaves the block, so
                    // at most totalCandidates + 1 passes run before "adjustment limit". With 3
                    // candidates per side that is 12 + 1 = 13 passes.
                    while (iteration <= totalCandidates) {
                        double smallestDiff = Double.POSITIVE_INFINITY;
                        KeyValue conflictPair = null;
                        for (KeyValue corner : (List<KeyValue>) cornerEdges()) {
                            IndependentTangentCandidate first = (IndependentTangentCandidate) selected.get(corner.first);
                            if (first != null) {
                                IndependentTangentCandidate second = (IndependentTangentCandidate) selected.get(corner.second);
                                if (second != null) {
                                    double diff = angleDifference(first.normalAngleDeg, second.normalAngleDeg);
                                    // The 1e-09 slack keeps a difference that is 50 degrees up to
                                    // rounding from counting as a conflict. Of all conflicting
                                    // adjacent pairs, only the one with the smallest difference is
                                    // handled in this pass.
                                    if (diff + 1e-09 < 50.0 && diff < smallestDiff) {
                                        smallestDiff = diff;
                                        conflictPair = corner;
                                    }
                                }
                            }
                        }
                        if (conflictPair == null) {
                            selection = new IndependentTangentSelection(selected, iteration, null);
                            break selectionSearch;
                        }
                        Object secondEdge = conflictPair.second;
                        Object firstEdge = conflictPair.first;
                        Object firstValue = selected.get(firstEdge);
                        if (firstValue != null) {
                            IndependentTangentCandidate firstCandidate = (IndependentTangentCandidate) firstValue;
                            Object secondValue = selected.get(secondEdge);
                            if (secondValue != null) {
                                IndependentTangentCandidate secondCandidate = (IndependentTangentCandidate) secondValue;
                                List order;
                                // The side with the lower score is offered an alternative first.
                                // On equal scores the pair's first edge goes first.
                                if (firstCandidate.score <= secondCandidate.score) {
                                    order = g9.j_2.M(new String[]{(String) firstEdge, (String) secondEdge});
                                } else {
                                    order = g9.j_2.M(new String[]{(String) secondEdge, (String) firstEdge});
                                }
                                Iterator orderIterator = order.iterator();
                                boolean changed;
                                while (true) {
                                    if (!orderIterator.hasNext()) {
                                        changed = false;
                                        break;
                                    }
                                    String edge = (String) orderIterator.next();
                                    List candidates = (List) sortedByEdge.get(edge);
                                    if (candidates == null) {
                                        candidates = emptyList;
                                    }
                                    Integer currentIndex = (Integer) selectedIndexByEdge.get(edge);
                                    if (currentIndex != null) {
                                        int index = currentIndex.intValue() + 1;
                                        int candidateCount = candidates.size();
                                        Integer nextIndex;
                                        while (true) {
                                            if (index >= candidateCount) {
                                                nextIndex = null;
                                                break;
                                            }
                                            IndependentTangentCandidate alternative = (IndependentTangentCandidate) candidates.get(index);
                                            List sideOrder = g9.j_2.M(new String[]{"top", "right", "bottom", "left"});
                                            int sideIndex = sideOrder.indexOf(edge);
                                            alternativeCheck: {
                                                // An edge outside the four side names never passes
                                                // this check, so its search runs to the end and
                                                // yields no alternative.
                                                if (sideIndex >= 0) {
                                                    Object[] neighbours = new String[2];
                                                    // Neighbours wrap around the side order. For "top"
                                                    // (index 0) the previous side is (4 + 0 - 1) % 4 =
                                                    // 3, "left", and the next is 1, "right".
                                                    neighbours[0] = sideOrder.get((sideOrder.size() + sideIndex - 1) % sideOrder.size());
                                                    sideIndex++;
                                                    neighbours[1] = sideOrder.get(sideIndex % sideOrder.size());
                                                    List adjacent = g9.j_2.M(neighbours);
                                                    if (!adjacent.isEmpty()) {
                                                        Iterator adjacentIterator = adjacent.iterator();
                                                        while (adjacentIterator.hasNext()) {
                                                            IndependentTangentCandidate neighbour =
                                                                    (IndependentTangentCandidate) selected.get((String) adjacentIterator.next());
                                                            // An alternative is accepted only if it is at least
                                                            // 50 degrees from both neighbours' current
                                                            // selections, including the conflicting partner's
                                                            // still-unchanged choice.
                                                            if (neighbour != null && !(angleDifference(alternative.normalAngleDeg,
                                                                    neighbour.normalAngleDeg) + 1e-09 >= 50.0)) {
                                                                break alternativeCheck;
                                                            }
                                                        }
                                                    }
                                                    nextIndex = index;
                                                    break;
                                                }
                                            }
                                            index++;
                                        }
                                        if (nextIndex != null) {
                                            selected.put(edge, candidates.get(nextIndex));
                                            selectedIndexByEdge.put(edge, nextIndex);
                                            iteration++;
                                            changed = true;
                                            break;
                                        }
                                    }
                                }
                                if (!changed) {
                                    // When neither side of the pair can move, one edge chosen from
                                    // the order list is dropped from the selection. The pair is
                                    // then reported as the unresolved conflict.
                                    selected.remove(g9.i_2.W(order));
                                    selection = new IndependentTangentSelection(selected, iteration, firstEdge + "-" + secondEdge);
                                    break selectionSearch;
                                }
                                // Every corner is checked again, because the moved side can now
                                // conflict with its other neighbour.
                                continue;
                            }
                            // conflictPair is only set when both of its sides are selected, so
                            // this branch is not expected to run.
                            Checks.fail("Required value was null.");
                            return null;
                        }
                        Checks.fail("Required value was null.");
                        return null;
                    }
                    selection = new IndependentTangentSelection(selected, iteration, "adjustment limit");
                } else {
                    selection = new IndependentTangentSelection(selected, 0, "missing edge candidate");
                }
            }
            QuadDebug debug = new QuadDebug(null, gray.width, -4097);
            List sides = g9.j_2.M(new String[]{"top", "right", "bottom", "left"});
            for (String side : (List<String>) sides) {
                List candidates = (List) edgeCandidates.get(side);
                if (candidates == null) {
                    candidates = emptyList;
                }
                Integer candidateCount = candidates.size();
                debug.independentTangentCandidateCountByEdge.put(side, candidateCount);
            }
            LinkedHashMap chosen = new LinkedHashMap<>();
            Iterator sideIterator = sides.iterator();
            LinkedHashMap selectedBySide;
            while (true) {
                boolean hasNext = sideIterator.hasNext();
                selectedBySide = selection.candidates;
                if (!hasNext) {
                    break;
                }
                String side = (String) sideIterator.next();
                IndependentTangentCandidate candidate = (IndependentTangentCandidate) selectedBySide.get(side);
                if (candidate == null) {
                    continue;
                }
                // The refit reuses each candidate's own threshold. Its result replaces the
                // candidate and feeds buildEdgeResult, so turning diagnostics on can change the
                // returned quad, not just the debug data.
                if (enableDiagnostics) {
                    IndependentTangentCandidate refined = evaluateEdgeCandidate(gray, candidate.roi, candidate.normalAngleDeg,
                            CaliperParams.copy(params, candidate.thresholdUsed, 1048567), scale, null,
                            filterKernels, true);
                    if (refined != null) {
                        candidate = refined;
                    }
                }
                chosen.put(side, candidate);
            }
            Long intersectionStart = profiler != null ? Long.valueOf(System.nanoTime()) : null;
            // The fitted attempt is built with flag false and the support-tangent fallback with
            // true.
            IndependentTangentQuadAttempt attempt = buildEdgeResult(chosen, imageCenter, false);
            int capacity = g9.t_2.N(g9.k_2.P(sides));
            // The map is created with a capacity of at least 16.
            LinkedHashMap fallbackSelected = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            Iterator fallbackIterator = sides.iterator();
            while (fallbackIterator.hasNext()) {
                Object side = fallbackIterator.next();
                IndependentTangentCandidate candidate = (IndependentTangentCandidate) selectedBySide.get((String) side);
                // A side with no selection, for example one dropped in a conflict, takes its
                // highest-scoring candidate with no angle check against its neighbours.
                if (candidate == null) {
                    // Without a selected candidate, take the side's highest-scoring one.
                    Iterable candidates = (List) edgeCandidates.get(side);
                    if (candidates == null) {
                        candidates = emptyList;
                    }
                    Iterator candidateIterator = candidates.iterator();
                    Object best;
                    if (!candidateIterator.hasNext()) {
                        best = null;
                    } else {
                        best = candidateIterator.next();
                        if (candidateIterator.hasNext()) {
                            double bestScore = ((IndependentTangentCandidate) best).score;
                            do {
                                Object next = candidateIterator.next();
                                double score = ((IndependentTangentCandidate) next).score;
                                // The strict comparison keeps the earliest of equal scores.
                                // Double.compare orders NaN above every number, so a NaN score
                                // would win.
                                if (Double.compare(bestScore, score) < 0) {
                                    bestScore = score;
                                    best = next;
                                }
                            } while (candidateIterator.hasNext());
                        }
                    }
                    candidate = (IndependentTangentCandidate) best;
                }
                fallbackSelected.put(side, candidate);
            }
            boolean allEdgesHaveCandidates;
            candidateCheck: {
                if (!sides.isEmpty()) {
                    Iterator checkIterator = sides.iterator();
                    while (checkIterator.hasNext()) {
                        Collection candidates = (Collection) edgeCandidates.get((String) checkIterator.next());
                        if (candidates == null || candidates.isEmpty()) {
                            allEdgesHaveCandidates = false;
                            break candidateCheck;
                        }
                    }
                }
                allEdgesHaveCandidates = true;
            }
            TangentQuadValidation validation = attempt.quadValidation;
            String quadLineSource;
            // The fallback runs only when the first attempt failed validation and every side has
            // at least one candidate. Otherwise fallbackSelected would hold null entries.
            if ((validation == null || !validation.isValid) && allEdgesHaveCandidates) {
                IndependentTangentQuadAttempt fallbackAttempt = buildEdgeResult(fallbackSelected, imageCenter, true);
                TangentQuadValidation fallbackValidation = fallbackAttempt.quadValidation;
                if (fallbackValidation != null && fallbackValidation.isValid) {
                    quadLineSource = "fallback: ellipse support tangent ROI lines";
                    attempt = fallbackAttempt;
                } else {
                    // When the fallback also fails, the failed first attempt is kept and still
                    // labelled as fitted lines.
                    quadLineSource = "fitted paper-edge lines";
                }
            } else {
                quadLineSource = "fitted paper-edge lines";
            }
            TangentQuadValidation attemptValidation = attempt.quadValidation;
            boolean hasValidQuad = attemptValidation != null && attemptValidation.isValid;
            Point ellipseCenter = ellipseZone.center;
            double centerX = ellipseCenter.x;
            double centerY = ellipseCenter.y;
            Size ellipseSize = ellipseZone.size;
            double axisMajor = ellipseSize.width;
            double axisMinor = ellipseSize.height;
            double rotationDeg = ellipseZone.angle;

            // Axis-aligned bounding box of the ellipse scaled by 1.06, as x/y pairs of four corners.
            double[] boxCorners;
            if (hasValidQuad) {
                boxCorners = null;
            } else if (Math.abs(centerX) <= Double.MAX_VALUE && Math.abs(centerY) <= Double.MAX_VALUE
                    && Math.abs(rotationDeg) <= Double.MAX_VALUE && Math.abs(axisMajor) <= Double.MAX_VALUE
                    && Math.abs(axisMinor) <= Double.MAX_VALUE && Math.abs(1.06) <= Double.MAX_VALUE && !(axisMajor <= 0.0)
                    && !(axisMinor <= 0.0)) {
                double radiusX = axisMajor * 0.5 * 1.06;
                double radiusY = axisMinor * 0.5 * 1.06;
                if (Math.abs(radiusX) <= Double.MAX_VALUE && Math.abs(radiusY) <= Double.MAX_VALUE) {
                    // The remainder keeps its sign, for example -370 % 360 = -10. That is harmless
                    // here because only cos and sin use it.
                    double radians = Math.toRadians(rotationDeg % 360.0);
                    double cos = Math.cos(radians);
                    double sin = Math.sin(radians);
                    // These are the half-extents of the rotated ellipse's bounding box. With axes
                    // 200 and 100 at 0 degrees: radiusX = 106, radiusY = 53, extentX = 106,
                    // extentY = 53. At 90 degrees the two extents swap.
                    double extentX = Math.hypot(radiusX * cos, radiusY * sin);
                    double extentY = Math.hypot(radiusX * sin, radiusY * cos);
                    double minX = centerX - extentX;
                    double maxX = centerX + extentX;
                    double minY = centerY - extentY;
                    double maxY = centerY + extentY;
                    if (Math.abs(minX) <= Double.MAX_VALUE && Math.abs(maxX) <= Double.MAX_VALUE
                            && Math.abs(minY) <= Double.MAX_VALUE && Math.abs(maxY) <= Double.MAX_VALUE && !(minX >= maxX)
                            && !(minY >= maxY)) {
                        // Corners run (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), which is
                        // clockwise on screen when y grows downward.
                        boxCorners = new double[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY};
                    } else {
                        boxCorners = null;
                    }
                } else {
                    boxCorners = null;
                }
            } else {
                boxCorners = null;
            }
            if (boxCorners != null) {
                ArrayList corners = new ArrayList<>(4);
                for (int corner = 0; corner < 4; corner++) {
                    int offset = corner * 2;
                    corners.add(new Vec(boxCorners[offset], boxCorners[offset + 1]));
                }
                TangentQuadValidation boxValidation = validateQuad(corners, imageCenter);
                // The box replaces the attempt only if it validates. Otherwise the earlier invalid
                // attempt stays and no quad is returned.
                if (boxValidation.isValid) {
                    v9.a_2 cornerIndices = g9.j_2.L(corners);
                    ArrayList boxLines = new ArrayList<>(g9.k_2.P(cornerIndices));
                    Iterator indexIterator = cornerIndices.iterator();
                    while (true) {
                        v9.b_2 rangeIterator = (v9.b_2) indexIterator;
                        if (!rangeIterator.q) {
                            break;
                        }
                        int index = rangeIterator.nextInt();
                        // Each line joins corner i to corner (i + 1) % 4, so the fourth line
                        // closes back to the first corner.
                        boxLines.add(lineThroughPoints((Vec) corners.get(index), (Vec) corners.get((index + 1) % 4)));
                    }
                    attempt = new IndependentTangentQuadAttempt(boxLines, corners, boxValidation, true);
                    quadLineSource = "fallback: axis-aligned ellipse estimate";
                }
            }
            TangentQuadValidation finalValidation = attempt.quadValidation;
            if (profiler != null) {
                profiler.addStageTime("quad_intersections", intersectionStart);
            }
            ArrayList fittedLines = attempt.lines;
            boolean adjacentAngleConstraintPassed = attempt.adjacentAngleConstraintPassed;
            List rawQuad = attempt.rawQuad;
            // The count is clamped to at least 1, so an empty mask never reaches
            // computeOverlapScore as zero.
            int maskTotal = Math.max(Core.countNonZero(objectMask), 1);
            Long scoringStart = profiler != null ? Long.valueOf(System.nanoTime()) : null;
            Double overlap;
            if (rawQuad != null) {
                List scoredQuad;
                if (finalValidation != null && finalValidation.isValid) {
                    scoredQuad = rawQuad;
                } else {
                    scoredQuad = null;
                }
                if (scoredQuad != null) {
                    overlap = computeOverlapScore(scoredQuad, objectMask, maskTotal);
                } else {
                    overlap = null;
                }
            } else {
                overlap = null;
            }
            List resultQuad;
            // A quad is returned only when it passed validation. An unvalidated rawQuad is still
            // used for the diagnostic reason below.
            if (rawQuad != null && finalValidation != null && finalValidation.isValid) {
                resultQuad = rawQuad;
            } else {
                resultQuad = null;
            }
            if (profiler != null) {
                profiler.addStageTime("quad_mask_scoring", scoringStart);
            }
            ArrayList missingEdges = new ArrayList<>();
            Iterator missingIterator = sides.iterator();
            while (missingIterator.hasNext()) {
                Object side = missingIterator.next();
                if (chosen.get((String) side) == null) {
                    missingEdges.add(side);
                }
            }
            boolean axisAlignedFallback = quadLineSource.equals("fallback: axis-aligned ellipse estimate");
            String conflict = selection.unresolvedConflict;
            String diagnosticReason;
            reasonSearch: {
                // The reasons are checked in priority order: fallbacks, missing candidates,
                // unresolved conflict, missing fitted line, adjacent-angle failure, then
                // intersection or validation failure. The reason stays null only for a validated
                // fitted quad.
                if (axisAlignedFallback) {
                    diagnosticReason = "fallback_axis_aligned_ellipse";
                } else if (quadLineSource.startsWith("fallback:") && finalValidation != null && finalValidation.isValid) {
                    diagnosticReason = "fallback_support_tangent";
                } else if (s9.h_2.a(conflict, "missing edge candidate")) {
                    diagnosticReason = "missing_edge_candidate:".concat(g9.i_2.Y(missingEdges, ",", null, null, null, 62));
                } else if (conflict != null) {
                    diagnosticReason = Concat.join("adjacent_angle_conflict:", conflict);
                } else {
                    lineCheck: {
                        if (!fittedLines.isEmpty()) {
                            int lineCount = fittedLines.size();
                            int lineIndex = 0;
                            Object line;
                            // This scans for the first null line. If every line is present,
                            // control leaves lineCheck and the angle and validation checks decide.
                            do {
                                if (lineIndex >= lineCount) {
                                    break lineCheck;
                                }
                                line = fittedLines.get(lineIndex);
                                lineIndex++;
                            } while (line != null);
                            diagnosticReason = "missing_fitted_line:".concat(g9.i_2.Y(missingEdges, ",", null, null, null, 62));
                            break reasonSearch;
                        }
                    }
                    if (!adjacentAngleConstraintPassed) {
                        diagnosticReason = "adjacent_angle_conflict";
                    } else {
                        diagnosticReason = "line_intersection_failed";
                        if (rawQuad != null) {
                            if (finalValidation != null && finalValidation.isValid) {
                                diagnosticReason = null;
                            } else if (finalValidation != null) {
                                String rejection = finalValidation.rejectionReason;
                                if (rejection != null) {
                                    diagnosticReason = rejection;
                                }
                            }
                        }
                    }
                }
            }
            debug.quadDiagnosticReason = diagnosticReason;
            debug.fittedLines = fittedLines;
            debug.quadLineSource = quadLineSource;
            if (quadLineSource.equals("fallback: axis-aligned ellipse estimate")) {
                debug.bestScore = null;
                debug.thresholdUsed = null;
            } else {
                Iterable chosenCandidates = chosen.values();
                ArrayList scores = new ArrayList<>(g9.k_2.P(chosenCandidates));
                for (IndependentTangentCandidate candidate : (Iterable<IndependentTangentCandidate>) chosenCandidates) {
                    scores.add(Double.valueOf(candidate.score));
                }
                // bestScore is reported only when all four sides have a chosen candidate.
                if (scores.size() != 4) {
                    scores = null;
                }
                debug.bestScore = scores != null ? Double.valueOf(g9.i_2.S(scores)) : null;
                Iterable thresholdCandidates = chosen.values();
                Iterator thresholdIterator = thresholdCandidates.iterator();
                Double minThreshold;
                // With no chosen sides there is no threshold to report, so it stays null.
                if (!thresholdIterator.hasNext()) {
                    minThreshold = null;
                } else {
                    double threshold = ((IndependentTangentCandidate) thresholdIterator.next()).thresholdUsed;
                    while (thresholdIterator.hasNext()) {
                        threshold = Math.min(threshold, ((IndependentTangentCandidate) thresholdIterator.next()).thresholdUsed);
                    }
                    minThreshold = threshold;
                }
                debug.thresholdUsed = minThreshold;
            }
            debug.initialQuadScale = 1.06;
            debug.initialQuadSource = quadLineSource.startsWith("fallback:") ? quadLineSource
                    : "outer ellipse x1.06 / four independent support tangents";
            debug.scanMode = "inside->outside / light->dark / LAST_VALID / reject thin dark stripe"
                    .concat(quadLineSource.equals("fallback: axis-aligned ellipse estimate") ? " / FALLBACK_AXIS_ALIGNED_ELLIPSE"
                    : quadLineSource.startsWith("fallback:") ? " / FALLBACK_SUPPORT_TANGENT" : "");
            debug.independentTangentConflictAdjustmentCount = selection.adjustmentCount;
            debug.independentTangentConstraintFailure = conflict;
            debug.minimumInteriorAngleDeg = finalValidation != null ? finalValidation.minimumInteriorAngleDeg : null;
            String rejectionReason;
            // Only the minimum-interior-angle rejection is copied here. Other rejection reasons
            // appear only in quadDiagnosticReason.
            if (finalValidation == null || (rejectionReason = finalValidation.rejectionReason) == null
                    || !rejectionReason.equals("minimum_interior_angle")) {
                rejectionReason = null;
            }
            debug.quadRejectionReason = rejectionReason;
            debug.finalQuadTargetContainmentRatio = overlap;
            if (enableDiagnostics) {
                debug.objectMask = objectMask;
                Iterator initialIterator = initialSides.entrySet().iterator();
                while (initialIterator.hasNext()) {
                    Vec[] segment = new Vec[2];
                    Map.Entry entry = (Map.Entry) initialIterator.next();
                    String edgeName = (String) entry.getKey();
                    LineCaliperRoi side = (LineCaliperRoi) entry.getValue();
                    segment[0] = side.start;
                    segment[1] = side.end;
                    List segmentList = g9.j_2.M(segment);
                    debug.baseInitialEdgeSegments.put(edgeName, segmentList);
                }
                Iterator chosenIterator = chosen.entrySet().iterator();
                while (chosenIterator.hasNext()) {
                    Vec[] segment = new Vec[2];
                    Map.Entry entry = (Map.Entry) chosenIterator.next();
                    String edgeName = (String) entry.getKey();
                    IndependentTangentCandidate candidate = (IndependentTangentCandidate) entry.getValue();
                    MeasuredCalipers measured = candidate.measured;
                    LineCaliperRoi roi = candidate.roi;
                    segment[0] = roi.start;
                    segment[1] = roi.end;
                    List segmentList = g9.j_2.M(segment);
                    debug.initialEdgeSegments.put(edgeName, segmentList);
                    Double angleDeg = candidate.normalAngleDeg;
                    debug.bestTangentAngleDegByEdge.put(edgeName, angleDeg);
                    Double score = candidate.score;
                    debug.independentTangentScoreByEdge.put(edgeName, score);
                    Double threshold = candidate.thresholdUsed;
                    debug.thresholdUsedByEdge.put(edgeName, threshold);
                    Integer caliperCount = params.samplePositions(roi.getLength()).size();
                    debug.numCalipersPerEdge.put(edgeName, caliperCount);
                    debug.caliperPoints.put(edgeName, measured.getPoints());
                    debug.pointWeights.put(edgeName, measured.getWeights());
                    debug.caliperRois.put(edgeName, measured.getRois());
                    debug.caliperDetected.put(edgeName, measured.getDetected());
                    debug.allPaperEdgeCandidates.put(edgeName, measured.allCandidatePoints);
                    debug.stripeRejectedCandidates.put(edgeName, measured.stripeRejectedPoints);
                    debug.persistenceRejectedCandidates.put(edgeName, measured.persistenceRejectedPoints);
                    Double coverage = candidate.spanCoverage;
                    debug.caliperSpanCoverage.put(edgeName, coverage);
                    List fittedPoints = candidate.fitted.inliers;
                    debug.inlierPoints.put(edgeName, fittedPoints);
                }
                debug.caliperProfile = profiler != null ? profiler.buildSummary() : null;
            }
            if (recorder != null) {
                recorder.capture("08_caliper_edges_no_lines");
            }
            // Both stage-08 captures run back to back with no state change between them.
            if (recorder != null) {
                recorder.capture("08_caliper_edges_and_lines");
            }
            if (resultQuad != null && recorder != null) {
                recorder.capture("09_quad_corners");
            }
            return new EdgeDetection(resultQuad, null, debug);
        } catch (Throwable error) {
            // Every throwable, including checked ones from Future.get, passes through rethrow.
            throw rethrow(error);
        }
    }

    /**
     * tumbu wins over y, and with neither set the result is FULL_RING.
     */
    public static RingType selectRingMode(boolean y, boolean tumbu) {
        if (tumbu) return RingType.HALF_RING_SIX;

        if (y) return RingType.HALF_RING;

        return RingType.FULL_RING;
    }

    public static Mat blendChannels(Mat r, Mat g, Mat b) {
        Mat mat = Mat.zeros(r.rows(), r.cols(), CvType.CV_8UC3);
        Scalar s = new Scalar(255.0, 0.0, 0.0);
        mat.setTo(s, r);
        s = new Scalar(0.0, 0.0, 255.0);
        mat.setTo(s, g);
        s = new Scalar(0.0, 255.0, 255.0);
        mat.setTo(s, b);
        return mat;
    }

    /**
     * Returns null unless every value is finite, the center lies within 0..width-1 and
     * 0..height-1, and both sizes lie in 2..2.5 * max(width, height). For 640 x 480 that upper
     * bound is 1600.
     */
    public static EllipseParams normalizeBox(EllipseParams ellipseParams, int width, int height) {
        double centerX = ellipseParams.centerX;
        double centerY = ellipseParams.centerY;
        double box0Width = ellipseParams.width;
        double box0Height = ellipseParams.height;
        double angle = ellipseParams.angle;
        // Rejects infinite and NaN values
        if (!(Math.abs(centerX) <= 1.7976931348623157E308) || !(Math.abs(centerY) <= 1.7976931348623157E308) || !(Math.abs(box0Width) <= 1.7976931348623157E308) || !(Math.abs(box0Height) <= 1.7976931348623157E308) || !(Math.abs(angle) <= 1.7976931348623157E308)) {
            return null;
        }
        double maxSize = 2.5 * Math.max(width, height);
        if (0.0 <= centerX && centerX <= width - 1 && 0.0 <= centerY && centerY <= height - 1 && 2.0 <= box0Width && box0Width <= maxSize && 2.0 <= box0Height && box0Height <= maxSize) {
            // Java's % keeps the sign of the dividend, so the angle is folded into [0, 180): -30
            // becomes 150 and 190 becomes 10.
            double normAngle = angle % 180.0;
            if (normAngle < 0.0) {
                normAngle += 180.0;
            }
            return EllipseParams.copy(ellipseParams, 0.0, 0.0, 0.0, 0.0, normAngle, 15);
        }
        return null;
    }

    /**
     * Polygon points map in order onto (0,0), (size-1,0), (size-1,size-1) and (0,size-1), so their
     * order decides the orientation of the result. When maskOut is given, the result is written
     * into it and it is returned; otherwise a new Mat is returned.
     */
    public static Mat warpPolygonToSquare(int size, List<Vec> polygon, Mat source, Mat maskOut) {
        ArrayList arrayList = new ArrayList(CollectionUtils2.sizeOrDefault(polygon));
        Iterator<Vec> it = polygon.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().toPoint());
        }
        MatOfPoint2f src = new MatOfPoint2f((Point[]) Arrays.copyOf((Point[]) arrayList.toArray(new Point[0]), arrayList.size()));
        MatOfPoint2f dst = new MatOfPoint2f(new Point(0.0, 0.0), new Point(size - 1, 0.0), new Point(size - 1, size - 1), new Point(0.0, size - 1));
        Mat matD = null;
        Mat matClone;
        try {
            matD = Geometry.d(src, dst);
            matClone = maskOut != null ? maskOut : new Mat();
            try {
                Imgproc.warpPerspective(source, matClone, matD, new Size2(size, size));
            } catch (Throwable th) {
                // Only a Mat created here is released
                if (maskOut == null) {
                    matClone.release();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (matD != null) {
                matD.release();
            }
            dst.release();
            src.release();
            throw th;
        }
        matD.release();
        dst.release();
        src.release();
        return matClone;
    }

    /**
     * This is a centered convolution with zero padding, so samples outside the series add nothing.
     * The kernel is applied reversed: for kernel [a, b, c], output i is a * x[i+1] + b * x[i] + c
     * * x[i-1]. dArr2 must hold at least arrayList.size() values. With an even kernel length,
     * element len / 2 meets x[i].
     */
    public static void convolveSeries(ArrayList<Double> arrayList, double[] dArr, double[] dArr2) {
        int length = dArr.length / 2;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            int length2 = dArr.length;
            double d = 0.0;
            for (int i2 = 0; i2 < length2; i2++) {
                int i3 = i - (i2 - length);
                if (i3 >= 0 && i3 < arrayList.size()) {
                    d += dArr[i2] * arrayList.get(i3).doubleValue();
                }
            }
            dArr2[i] = d;
        }
    }

    /**
     * This is a coarse-to-fine coordinate search over center x, center y, width, height and angle.
     * Each stage probes plus and minus its step on all five values, every probe starting from the
     * same current best, and moves to the best probe. A stage repeats up to 8 times and ends early
     * once no probe ranks before the current candidate under isOrderedBefore. Probes rejected by
     * normalizeBox or scored null are skipped, so there are at most 4 * 8 * 10 = 320 evaluations.
     */
    public static EllipseSearchCandidate refineCandidate(EllipseSearchCandidate initialCandidate, EllipseScorer scorer) {
        Test4EllipseSearchStep[] test4EllipseSearchStepArr = new Test4EllipseSearchStep[4];
        int i = scorer.width;
        int i2 = scorer.height;
        double min = Math.min(i, i2);
        EllipseParams ellipseParams = initialCandidate.params;
        double max = Math.max(ellipseParams.width, ellipseParams.height);
        // Position steps scale with the smaller image side and size steps with the larger ellipse
        // axis, each with a floor. For an 800-pixel side and a 200-pixel axis, the position steps
        // are 20, 8, 2.4 and 0.5, and the size steps are 16, 7, 2.4 and 0.75. Angle steps are
        // fixed.
        test4EllipseSearchStepArr[0] = new Test4EllipseSearchStep(Math.max(4.0, 0.025 * min), Math.max(6.0, 0.08 * max), 10.0);
        test4EllipseSearchStepArr[1] = new Test4EllipseSearchStep(Math.max(2.0, 0.01 * min), Math.max(3.0, 0.035 * max), 4.0);
        test4EllipseSearchStepArr[2] = new Test4EllipseSearchStep(Math.max(1.0, 0.003 * min), Math.max(1.5, 0.012 * max), 1.25);
        test4EllipseSearchStepArr[3] = new Test4EllipseSearchStep(0.5, 0.75, 0.25);

        EllipseSearchCandidate ellipseSearchCandidate = initialCandidate;

        for (Test4EllipseSearchStep test4EllipseSearchStep : (List<Test4EllipseSearchStep>) Lists.listOf(test4EllipseSearchStepArr)) {
            int i3 = 0;
            while (i3 < 8) {
                EllipseSearchCandidate ellipseSearchCandidate2 = ellipseSearchCandidate;
                for (int i4 = 0; i4 < 5; i4++) {
                    for (Number number : (List<Number>) (List) Lists.listOf(new Double[]{Double.valueOf(-1.0d), Double.valueOf(1.0d)})) {
                        double dDoubleValue = number.doubleValue();
                        EllipseParams ellipseParamsD = i4 != 0 ? i4 != 1 ? i4 != 2 ? i4 != 3 ? EllipseParams.copy(ellipseSearchCandidate.params, 0.0, 0.0, 0.0, 0.0, ellipseSearchCandidate.params.angle + (dDoubleValue * test4EllipseSearchStep.angle), 15) : EllipseParams.copy(ellipseSearchCandidate.params, 0.0, 0.0, 0.0, ellipseSearchCandidate.params.height + (test4EllipseSearchStep.size * dDoubleValue), 0.0, 23) : EllipseParams.copy(ellipseSearchCandidate.params, 0.0, 0.0, ellipseSearchCandidate.params.width + (test4EllipseSearchStep.size * dDoubleValue), 0.0, 0.0, 27) : EllipseParams.copy(ellipseSearchCandidate.params, 0.0, ellipseSearchCandidate.params.centerY + (test4EllipseSearchStep.center * dDoubleValue), 0.0, 0.0, 0.0, 29) : EllipseParams.copy(ellipseSearchCandidate.params, ellipseSearchCandidate.params.centerX + (test4EllipseSearchStep.center * dDoubleValue), 0.0, 0.0, 0.0, 0.0, 30);
                        EllipseParams ellipseParamsNormalizeBox = normalizeBox(ellipseParamsD, i, i2);
                        if (ellipseParamsNormalizeBox != null) {
                            EllipseEvaluation ellipseEvaluationA = scorer.scoreEllipse(ellipseParamsNormalizeBox);
                            if (ellipseEvaluationA == null) {
                                continue;
                            } else if (isOrderedBefore(ellipseEvaluationA, ellipseSearchCandidate2.evaluation)) {
                                ellipseSearchCandidate2 = new EllipseSearchCandidate(ellipseParamsNormalizeBox, ellipseEvaluationA);
                            }
                        }
                    }
                }
                if (!isOrderedBefore(ellipseSearchCandidate2.evaluation, ellipseSearchCandidate.evaluation)) {
                    break;
                }
                i3++;
                ellipseSearchCandidate = ellipseSearchCandidate2;
            }
        }
        return ellipseSearchCandidate;
    }

    // Warps the given quadrilateral to a square of the given size, without a reused output Mat.
    public static Mat warpTrackedPolygon(QuadDetector ellipseImageDecoder, Mat mat, List list, int i) {
        // getClass() throws NullPointerException when ellipseImageDecoder is null; the instance is
        // otherwise unused.
        ellipseImageDecoder.getClass();
        return warpPolygonToSquare(i, list, mat, null);
    }

    /**
     * Anything other than exactly four points comes back unchanged, as the same list.
     */
    public static List orderQuadCorners(List<Vec> points) {
        if (points.size() != 4) {
            return points;
        }
        double sumX = 0.0;
        for (Vec vec0 : points) {
            sumX += vec0.x;
        }
        double sumY = 0.0;
        for (Vec vec1 : points) {
            sumY += vec1.y;
        }
        Vec vec = new Vec(sumX / 4.0, sumY / 4.0);
        List listE0 = IterableUtils.sortedWith(points, new DistanceComparator(1, vec));
        ArrayList arrayList = new ArrayList(listE0);
        Object numValueOf = null;
        // Start from the corner with the smallest x + y
        ItemIterator itemIteratorIterator = (ItemIterator) Lists.indices(arrayList).iterator();
        if (itemIteratorIterator.hasNext) {
            numValueOf = itemIteratorIterator.next();
            if (itemIteratorIterator.hasNext) {
                int iIntValue = ((Number) numValueOf).intValue();
                double d = ((Vec) arrayList.get(iIntValue)).x + ((Vec) arrayList.get(iIntValue)).y;
                while (true) {
                    Object number = itemIteratorIterator.next();
                    int iIntValue2 = ((Number) number).intValue();
                    double d2 = d;
                    double d3 = ((Vec) arrayList.get(iIntValue2)).x + ((Vec) arrayList.get(iIntValue2)).y;
                    // Only a strictly smaller sum replaces the start, so on a tie the earlier
                    // corner in sorted order is kept.
                    if (Double.compare(d2, d3) > 0) {
                        numValueOf = number;
                        d = d3;
                    } else {
                        d = d2;
                    }
                    if (!itemIteratorIterator.hasNext) {
                        break;
                    }
                }
            }
        }
        Integer num = (Integer) numValueOf;

        int startIdx = num != null ? num.intValue() : 0;
        ArrayList ordered = new ArrayList(4);
        // This rotates the sorted list without reordering it: with start 2 the result is corners
        // 2, 3, 0, 1.
        for (int ordIdx = 0; ordIdx < 4; ordIdx++) {
            ordered.add((Vec) arrayList.get((ordIdx + startIdx) % 4));
        }
        return ordered;
    }

    /**
     * Boxes are in 640 x 640 model space and are scaled per axis. With d() 1920 and r() 1080, x
     * scales by 3 and y by 1.6875. Stroke, dot and label size follow the smaller of the two: 1080
     * gives stroke 4, dot 12 and label scale 1.2.
     */
    public static Mat drawDetections(Mat rgb, ArrowImpactYoloResult result) {
        Mat canvas = rgb.clone();
        double scaleX = (double) rgb.cols() / 640.0;
        double scaleY = (double) rgb.rows() / 640.0;
        int base = Math.min(rgb.cols(), rgb.rows());
        if (base < 1) base = 1;
        int stroke = Math.max(2, base / 240);
        int dot = Math.max(5, base / 90);
        double labelScale = Math.max(0.55, (double) base / 900.0);
        Scalar boxColor = new Scalar(0.0, 255.0, 0.0);
        Scalar impactColor = new Scalar(0.0, 0.0, 255.0);
        int index = 0;
        for (ArrowImpactDetection detection : (Iterable<ArrowImpactDetection>) result.detections) {
            double left = detection.left * scaleX;
            double top = detection.top * scaleY;
            double right = detection.right * scaleX;
            double bottom = detection.bottom * scaleY;
            double centerX = (left + right) * 0.5;
            double centerY = (top + bottom) * 0.5;
            Point leftTop = new Point(left, top);
            Point rightBottom = new Point(right, bottom);
            Point center = new Point(centerX, centerY);
            Imgproc.rectangle(canvas, leftTop, rightBottom, boxColor, stroke);
            Imgproc.circle(canvas, center, dot, impactColor, stroke);
            Point crossLeft = new Point(centerX - 1.5 * dot, centerY);
            Point crossRight = new Point(centerX + 1.5 * dot, centerY);
            Imgproc.line(canvas, crossLeft, crossRight, impactColor, stroke);
            Point crossTop = new Point(centerX, centerY - 1.5 * dot);
            Point crossBottom = new Point(centerX, centerY + 1.5 * dot);
            Imgproc.line(canvas, crossTop, crossBottom, impactColor, stroke);
            index++;
            // Detections are numbered from 1 in list order. Locale.US fixes the digits, and 0.873
            // prints as "87%".
            String text = "#" + index + " " + String.format(Locale.US, "%.0f", detection.confidence * 100.0) + "%";
            // The label sits 8 above the box top but never above y = 22.
            putLabel(canvas, text, left, Math.max(22.0, top - 8.0), boxColor, labelScale, stroke);
        }
        return canvas;
    }

    // Mat + mask + color.
    public static Mat blendMask(Mat bgr, Mat mask, Scalar color, double frac) {
        Mat overlay = Mat.zeros(bgr.rows(), bgr.cols(), bgr.type());
        overlay.setTo(color, mask);
        Mat out = new Mat();
        Core.addWeighted(bgr, 1.0, overlay, frac, 0.0, out);
        overlay.release();
        return out;
    }

    /**
     * Layers are drawn in this order, each over the previous: initial outline, edge segments,
     * point groups, sample points, marker points, fitted lines, then corners.
     */
    public static Mat renderFrame(Mat bgr, QuadDebug debug, List cornersOrNull, boolean overlayEnabled, boolean pointDebugEnabled) {
        List orderedCorners = null;
        Mat canvas = bgr.clone();
        int rows = canvas.rows();
        int cols = canvas.cols();

        Map rawEdgeSegmentsByEdge = debug.initialEdgeSegments;
        // Initial edge segments, when any exist, replace the initial quad outline.
        if (!rawEdgeSegmentsByEdge.isEmpty()) {
            drawPairLines(canvas, rawEdgeSegmentsByEdge, new Scalar(140.0, 140.0, 140.0), 1);
        } else {
            List quad = debug.initQuad;
            if (quad != null) {
                MatOfPoint contour = toPolygon(quad);
                Imgproc.polylines(canvas, Closeables.listOf(contour), true, new Scalar(140.0, 140.0, 140.0), 1);
            }
        }

        Map edgeColors = MapUtils.mapOf(new KeyValue[]{
                new KeyValue("top", new Scalar(255.0, 128.0, 0.0)),
                new KeyValue("right", new Scalar(0.0, 200.0, 255.0)),
                new KeyValue("bottom", new Scalar(255.0, 0.0, 255.0)),
                new KeyValue("left", new Scalar(0.0, 255.0, 128.0))
        });

        for (Map.Entry entry : (Set<Map.Entry>) debug.caliperRois.entrySet()) {
            String edge = (String) entry.getKey();
            List segments = (List) entry.getValue();
            Scalar baseColor = (Scalar) edgeColors.get(edge);
            if (baseColor == null) baseColor = new Scalar(180.0, 180.0, 180.0);
            // Without a visibility list, every segment counts as visible. A list shorter than the
            // segments leaves the extra ones dimmed, and dimming scales each channel by 0.45, so
            // (255, 128, 0) becomes about (115, 58, 0).
            List visibleFlags = (List) debug.caliperDetected.get(edge);
            if (visibleFlags == null) {
                int len = segments.size();
                List allTrue = new ArrayList(len);
                for (int f = 0; f < len; f++) allTrue.add(Boolean.TRUE);
                visibleFlags = allTrue;
            }
            int size2 = segments.size();
            for (int idx = 0; idx < size2; idx++) {
                Scalar drawColor;
                if (idx < visibleFlags.size() && ((Boolean) visibleFlags.get(idx)).booleanValue()) {
                    drawColor = baseColor;
                } else {
                    // Hidden segment: dim version of the edge color
                    drawColor = new Scalar(baseColor.val[0] * 0.45, baseColor.val[1] * 0.45, baseColor.val[2] * 0.45);
                }
                MatOfPoint seg = toPolygon((List) segments.get(idx));
                Imgproc.polylines(canvas, Closeables.listOf(seg), true, drawColor, 1);
            }
        }

        drawPointGroups(canvas, debug);

        for (Map.Entry entry : (Set<Map.Entry>) debug.caliperPoints.entrySet()) {
            String edge = (String) entry.getKey();
            List points = (List) entry.getValue();
            Scalar col = (Scalar) edgeColors.get(edge);
            if (col == null) col = new Scalar(200.0, 200.0, 200.0);
            for (Vec pt : (List<Vec>) points) {
                Point jp = pt.toPoint();
                int radius = 2;
                Imgproc.circle(canvas, jp, radius, col, -1);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) debug.inlierPoints.entrySet()) {
            String edge = (String) entry.getKey();
            List points = (List) entry.getValue();
            Scalar col = (Scalar) edgeColors.get(edge);
            if (col == null) col = new Scalar(255.0, 255.0, 255.0);
            for (Vec pt : (List<Vec>) points) {
                Point jp = pt.toPoint();
                int radius = 4;
                Imgproc.circle(canvas, jp, radius, col, 1);
            }
        }

        if (overlayEnabled) {
            for (Line fitted : (List<Line>) debug.fittedLines) {
                if (fitted == null) continue;
                List clipped = clipLineToRect(fitted, cols, rows);
                // Lines that clip to fewer than two points are not drawn.
                if (clipped.size() < 2) continue;
                Imgproc.line(canvas, (Point) clipped.get(0), (Point) clipped.get(1), new Scalar(0.0, 255.0, 255.0));
            }
        }

        if (pointDebugEnabled) {
            // Corners come from the fitted lines only when there are no initial edge segments.
            // Otherwise, or when any fitted line is null, cornersOrNull is drawn, and null draws
            // no corners.
            if (rawEdgeSegmentsByEdge.isEmpty() && !debug.fittedLines.isEmpty()) {
                List quad = debug.fittedLines;
                // Corners are computed from the fitted lines only when every line is present
                boolean anyNull = false;
                for (Object l : quad) {
                    if (l == null) { anyNull = true; break; }
                }
                orderedCorners = anyNull ? cornersOrNull : computeCorners(IterableUtils.filterNotNull(debug.fittedLines));
            } else {
                orderedCorners = cornersOrNull;
            }
            if (orderedCorners != null) {
                MatOfPoint approx = toPolygon(orderedCorners);
                Imgproc.polylines(canvas, Closeables.listOf(approx), true, new Scalar(0.0, 255.0, 0.0), 2);
                int size = orderedCorners.size();
                for (int idx = 0; idx < size; idx++) {
                    Vec c = (Vec) orderedCorners.get(idx);
                    Point cp = c.toPoint();
                    Imgproc.circle(canvas, cp, 6, new Scalar(0.0, 0.0, 255.0), -1);
                    putLabel(canvas, String.valueOf(idx), c.x + 4.0, c.y + 4.0, new Scalar(255.0, 255.0, 255.0), 0.5, 1);
                }
            }
        }

        return canvas;
    }

    /**
     * Null gives null. Points are interleaved x, y as floats, so [(1, 2), (3, 4)] becomes [1, 2,
     * 3, 4], and narrowing to float can round coordinates.
     */
    public static float[] toFloatArray(List pts) {
        if (pts == null) return null;
        float[] f = new float[pts.size() * 2];
        for (int i = 0, n = pts.size(); i < n; i++) {
            f[i * 2] = (float) ((Vec) pts.get(i)).x;
            f[i * 2 + 1] = (float) ((Vec) pts.get(i)).y;
        }
        return f;
    }

    public static List extractSegments(float[] rawOutput, int[] shape) {
        if (shape.length < 3 || rawOutput.length == 0) return ColorTable.EMPTY;

        int dim1 = shape[1];
        int dim2 = shape[2];
        // The smaller of the two dimensions is taken as the feature axis. Shape [1, 5, 8400] is
        // channel-first with 5 features and 8400 candidates; [1, 8400, 6] is channel-last with 6
        // features. shape[0] never enters an offset.
        boolean channelFirst = dim1 <= dim2;
        int featureCount = channelFirst ? dim1 : dim2;
        int candidateCount = channelFirst ? dim2 : dim1;
        // Features 0 to 3 are center x, center y, width and height, and every feature from 4 on is
        // a class score. A candidate's score is its best class.
        int classOffset = 4;
        int classCount = Math.max(1, featureCount - classOffset);

        double confidenceFloor = 0.2;
        double maxCoord = (double) 2.0f;

        if (featureCount < 5 || candidateCount <= 0) return ColorTable.EMPTY;

        List unnorm = new ArrayList();
        for (int candidateIndex = 0; candidateIndex < candidateCount; candidateIndex++) {
            double bestClassScore = Double.NEGATIVE_INFINITY;
            for (int classIndex = 0; classIndex < classCount; classIndex++) {
                bestClassScore = Math.max(bestClassScore, sampleSafe(channelFirst, candidateCount, featureCount, rawOutput, classIndex + classOffset, candidateIndex));
            }
            if (bestClassScore < confidenceFloor) continue;
            double centerX = sampleSafe(channelFirst, candidateCount, featureCount, rawOutput, 0, candidateIndex);
            double centerY = sampleSafe(channelFirst, candidateCount, featureCount, rawOutput, 1, candidateIndex);
            double width = Math.abs(sampleSafe(channelFirst, candidateCount, featureCount, rawOutput, 2, candidateIndex));
            double height = Math.abs(sampleSafe(channelFirst, candidateCount, featureCount, rawOutput, 3, candidateIndex));
            // Boxes whose four values all lie within 2 are taken as normalized and scaled to the
            // 640 input. For example, center x 0.5 and width 0.1 become 320 and 64, giving left
            // 288 and right 352.
            boolean normalized = Math.abs(centerX) <= maxCoord && Math.abs(centerY) <= maxCoord && width <= maxCoord && height <= maxCoord;
            if (normalized) {
                double s = (double) 640;
                centerX *= s;
                centerY *= s;
                width *= s;
                height *= s;
            }
            // Edges are clamped to 0..639, so a box partly off the input shrinks. One under 2
            // pixels wide or tall after clamping is dropped.
            double left = MathUtils.clamp(centerX - 0.5 * width, (double) 0.0f, (double) 640 - (double) 1.0f);
            double top = MathUtils.clamp(centerY - 0.5 * height, (double) 0.0f, (double) 640 - (double) 1.0f);
            double right = MathUtils.clamp(centerX + 0.5 * width, (double) 0.0f, (double) 640 - (double) 1.0f);
            double bottom = MathUtils.clamp(centerY + 0.5 * height, (double) 0.0f, (double) 640 - (double) 1.0f);
            boolean tooSmall = right <= left || bottom <= top || right - left < (double) 2.0f || bottom - top < (double) 2.0f;
            if (tooSmall) continue;
            // Confidence is capped at 0.999, which drawDetections prints as "100%".
            unnorm.add(new ArrowImpactDetection(left, top, right, bottom, MathUtils.clamp(bestClassScore, (double) 0.0f, 0.999)));
        }

        List sorted = IterableUtils.sortedWith(unnorm, new ProjectionFn(5));
        List result = new ArrayList();
        // Suppression is greedy in sorted order: a candidate is dropped when its IoU with any kept
        // box exceeds 0.45, so earlier candidates win. Two 10 x 10 boxes offset by 5 pixels
        // overlap by 50 with a union of 150, giving IoU 0.33, so both stay. At most 24 boxes are
        // kept.
        for (ArrowImpactDetection candidate : (List<ArrowImpactDetection>) sorted) {
            if (result.size() >= 24) break;
            boolean skip = false;
            if (!result.isEmpty()) {
                for (ArrowImpactDetection accepted : (List<ArrowImpactDetection>) result) {
                    double inter = Math.max((double) 0.0f, Math.min(candidate.right, accepted.right) - Math.max(candidate.left, accepted.left))
                            * Math.max((double) 0.0f, Math.min(candidate.bottom, accepted.bottom) - Math.max(candidate.top, accepted.top));
                    double candArea = Math.max((double) 0.0f, candidate.right - candidate.left) * Math.max((double) 0.0f, candidate.bottom - candidate.top);
                    double accArea = Math.max((double) 0.0f, accepted.right - accepted.left) * Math.max((double) 0.0f, accepted.bottom - accepted.top);
                    double union = candArea + accArea - inter;
                    double iou = union <= (double) 0.0f ? (double) 0.0f : inter / union;
                    if (iou > 0.45) {
                        skip = true;
                        break;
                    }
                }
            }
            if (!skip) result.add(candidate);
        }
        return result;
    }

    /**
     * Each side of the box is halved and floored at 1, so a box of zero size still passes 1 for
     * each half-size.
     */
    public static void drawRotatedBox(Mat mat, Ellipse rotatedRect, Scalar scalar, int i, int i2) {
        Imgproc.ellipse(mat, rotatedRect.center, new Size2(Math.max(rotatedRect.size.width * 0.5, 1.0), Math.max(rotatedRect.size.height * 0.5, 1.0)), rotatedRect.angle, 0.0, 360.0, scalar, i, i2);
    }

    public static final double sampleSafe(boolean channelFirst, int candidateCount, int featureCount, float[] rawOutput, int index, int candidateIndex) {
        // Channel-first output stores each feature as a row across all candidates, while
        // channel-last stores each candidate as a row of features. With 8400 candidates, feature 1
        // of candidate 10 sits at 8410 in channel-first layout and at 10 * featureCount + 1
        // otherwise.
        int offset = channelFirst ? index * candidateCount + candidateIndex : candidateIndex * featureCount + index;
        // Offsets outside the buffer read as zero, so a shape that overstates the buffer yields
        // zero scores instead of an exception.
        if (offset < 0 || offset >= rawOutput.length) return (double) 0.0f;
        float sample = rawOutput[offset];
        // Infinite and NaN samples read as zero
        return !(Math.abs(sample) <= Float.MAX_VALUE) ? (double) 0.0f : (double) sample;
    }

    /**
     * This is an even-odd ray cast toward +x. j starts at the last vertex so the closing edge is
     * tested, and an empty polygon is never inside. Only edges straddling the point's y count, so
     * horizontal edges are ignored, and points exactly on an edge can fall either way.
     */
    public static boolean isInsidePolygon(List<Vec> polygon, Vec point) {
        int size = polygon.size();
        boolean inside = false;
        int i = 0;
        for (int j = size - 1; i < polygon.size(); j = i++) {
            Vec vi = polygon.get(i);
            Vec vj = polygon.get(j);
            double yi = vi.y;
            double yj = vj.y;
            if ((yi > point.y) != (yj > point.y) && point.x < (vj.x - vi.x) * (point.y - yi) / (yj - yi + 1.0E-12d) + vi.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static void drawPairLines(Mat mat, Map map, Scalar scalar, int i) {
        for (List list : (Collection<List>) map.values()) {
            // Only the first two points of each group are joined. Groups with fewer points draw
            // nothing.
            if (list.size() < 2) {
                continue;
            }
            Imgproc.line(mat, ((Vec) list.get(0)).toPoint(), ((Vec) list.get(1)).toPoint(), scalar, i);
        }
    }

    public static DetectionPreparation detectFullRing(QuadDetector detector, Mat mat, int minSize, RingType ringType,
            StageRecorder recorder, ColorSegmentationWorkspace workspace, boolean keepIntermediate,
            NativeTimings timings, int defaultsMask) {
        try {
            // Bits in defaultsMask select the default value of the matching optional argument.
            StageRecorder activeRecorder = (defaultsMask & 8) != 0 ? null : recorder;
            ColorSegmentationWorkspace activeWorkspace = (defaultsMask & 0x10) != 0 ? null : workspace;
            if ((defaultsMask & 0x20) != 0) {
                keepIntermediate = true;
            }
            NativeTimings activeTimings = (defaultsMask & 0x40) != 0 ? null : timings;
            long segmentStart = System.nanoTime();
            RingSegmentation segmentation = segmentFrame(detector, mat, activeRecorder, activeWorkspace, keepIntermediate, 2);
            LinkedHashMap masks = segmentation.colorMasks;
            if (activeTimings != null) {
                activeTimings.segmentationMorphologyMs = elapsedMs(segmentStart);
            }
            Test4ColorConnectionFilterResult filter = null;
            BestRegion region = null;
            Test4IndependentEllipseFits fits = null;
            try {
                long regionStart = System.nanoTime();
                Object blue = masks.get("blue");
                // All three colour masks are required. A missing one stops detection before any
                // component analysis runs.
                if (blue == null) {
                    throw new IllegalArgumentException("\u5168\u73af\u9776\u6d4b\u8bd5\u84dd\u8272Mask\u4e0d\u53ef\u7528");
                }
                Object red = masks.get("red");
                if (red == null) {
                    throw new IllegalArgumentException("\u5168\u73af\u9776\u6d4b\u8bd5\u7ea2\u8272Mask\u4e0d\u53ef\u7528");
                }
                Object yellow = masks.get("yellow");
                if (yellow == null) {
                    throw new IllegalArgumentException("\u5168\u73af\u9776\u6d4b\u8bd5\u9ec4\u8272Mask\u4e0d\u53ef\u7528");
                }
                filter = analyzeComponents((Mat) blue, (Mat) red, (Mat) yellow, keepIntermediate);
                Mat redYellowMask = filter.redMask;
                Mat yellowMask = filter.yellowMask;
                if (activeRecorder != null) {
                    activeRecorder.capture("05b_ring_masks_connection_filtered");
                }
                Mat optionalMask = filter.logicalConnectionMask;
                Mat firstRingMask = filter.combinedMask;
                Mat secondRingMask = filter.blueMask;
                // The three-mask region search is used only when the connection filter produced an
                // optional mask; otherwise the two-ring variant is used.
                if (optionalMask != null) {
                    region = findBestRegion(optionalMask, firstRingMask, secondRingMask, redYellowMask, yellowMask, keepIntermediate);
                } else {
                    region = findBestRegionSimple(firstRingMask, secondRingMask, redYellowMask, yellowMask, keepIntermediate);
                }
                if (activeTimings != null) {
                    activeTimings.regionFilterMs = elapsedMs(regionStart);
                }
                if (activeRecorder != null) {
                    activeRecorder.capture("06_largest_three_color_region_binary");
                }
                long ellipseStart = System.nanoTime();
                fits = detector.buildCandidates(region.mask, redYellowMask, yellowMask, minSize, keepIntermediate);
                FullRingEllipseSelection selection = pickBestCandidate(fits, ringType);
                if (activeTimings != null) {
                    activeTimings.ellipseMs = elapsedMs(ellipseStart);
                }
                return new DetectionPreparation(segmentation, filter, region, fits, selection);
            } catch (Throwable e) {
                if (fits != null) {
                    fits.releaseAll();
                }
                if (region != null) {
                    region.mask.release();
                }
                if (filter != null) {
                    filter.release();
                }
                releaseCache(segmentation);
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void drawPairLinesDefault(QuadDetector q, Mat mat, Map map, int i) {
        Scalar scalar = new Scalar(180.0, 180.0, 180.0);
        drawPairLines(mat, map, scalar, i);
    }

    public static PreprocessResult wrapGray(Mat mat, Mat mat2) {
        // A caller-supplied mat2 is reused as the output; otherwise a new Mat is allocated.
        if (mat2 == null) {
            mat2 = new Mat();
        }
        Imgproc.bilateralFilter(mat, mat2, 9, 75.0, 75.0);
        return new PreprocessResult(mat2);
    }

    /**
     * Each box is four floats (x1, y1, x2, y2) in the 640x640 square, and the result holds two
     * floats (x, y) per box. For example, box [10, 20, 30, 60] has centre (20, 40) before warping.
     */
    public static float[] warpPoints(float[] buckets, List tangentPoints) {
        int bucketCount = buckets.length;
        // An empty input, a length that is not a multiple of 4, or anything other than exactly
        // four corners gives an empty array, not an exception.
        if (bucketCount == 0 || buckets.length % 4 != 0 || tangentPoints.size() != 4) {
            return new float[0];
        }
        // Box centres given in a 640x640 square are mapped onto the quad spanned by the four corners.
        ByteBuffer2 buckets2 = new ByteBuffer2(
                new Point(0.0, 0.0),
                new Point(639.0, 0.0),
                new Point(639.0, 639.0),
                new Point(0.0, 639.0));
        // Corners are used in list order, which must match the square's order: (0,0), (639,0),
        // (639,639), (0,639).
        ArrayList cornerPoints = new ArrayList<>(CollectionUtils2.sizeOrDefault(tangentPoints));
        Iterator iterator = tangentPoints.iterator();
        while (iterator.hasNext()) {
            cornerPoints.add(((Vec) iterator.next()).toPoint());
        }
        Point[] cornerArray = (Point[]) cornerPoints.toArray(new Point[0]);
        ByteBuffer2 quadPoints = new ByteBuffer2(Arrays.copyOf(cornerArray, cornerArray.length));
        IndexRange boxIndices = MathUtils.until(0, buckets.length / 4);
        ArrayList centers = new ArrayList<>(CollectionUtils2.sizeOrDefault(boxIndices));
        ItemIterator indexIterator = (ItemIterator) boxIndices.iterator();
        while (indexIterator.hasNext) {
            int offset = indexIterator.nextInt() * 4;
            centers.add(new Point((buckets[offset] + buckets[offset + 2]) * 0.5,
                    (buckets[offset + 1] + buckets[offset + 3]) * 0.5));
        }
        Point[] centerArray = (Point[]) centers.toArray(new Point[0]);
        ByteBuffer2 byteBuffer2Var = new ByteBuffer2(Arrays.copyOf(centerArray, centerArray.length));
        ByteBuffer2 byteBuffer2Var3 = new ByteBuffer2();
        Mat c = null;
        float[] fArr3;
        try {
            c = Geometry.d(buckets2, quadPoints);
            Core.perspectiveTransform(byteBuffer2Var, byteBuffer2Var3, c);
            int v = (int) byteBuffer2Var3.total();
            Point[] pointsVar = new Point[v];
            if (v != 0) {
                float[] g = new float[v * 2];
                byteBuffer2Var3.get(0, 0, g);
                for (int i8 = 0; i8 < v; i8++) {
                    pointsVar[i8] = new Point(g[i8 * 2], g[(i8 * 2) + 1]);
                }
            }
            fArr3 = new float[v * 2];
            for (int i9 = 0; i9 < v; i9++) {
                fArr3[i9 * 2] = (float) pointsVar[i9].x;
                fArr3[(i9 * 2) + 1] = (float) pointsVar[i9].y;
            }
        } catch (Throwable th) {
            // c is still null if the failure came before it was assigned, so it is checked; the
            // other buffers exist from the start.
            if (c != null) {
                c.release();
            }
            byteBuffer2Var3.release();
            byteBuffer2Var.release();
            quadPoints.release();
            buckets2.release();
            throw th;
        }
        c.release();
        byteBuffer2Var3.release();
        byteBuffer2Var.release();
        quadPoints.release();
        buckets2.release();
        return fArr3;
    }

    public static Mat drawLabeledPoints(Mat base, List points, Scalar _scalar) {
        // The input Mat is never drawn on; all marks go onto the returned clone.
        Mat clone = base.clone();
        if (points == null) {
            if (!StringUtils.isBlank("")) {
                putLabel(clone, "", 10.0, 30.0, new Scalar(0.0, 0.0, 255.0), 0.7, 2);
                return clone;
            }
        } else {
            Imgproc.polylines(clone, Closeables.listOf(toPolygon(points)), true, _scalar, 2);
            int size = points.size();
            for (int i = 0; i < size; i++) {
                Vec vec = (Vec) points.get(i);
                Imgproc.circle(clone, vec.toPoint(), 5, new Scalar(0.0, 0.0, 255.0), -1);
                String valueOf = String.valueOf(i);
                Scalar color = new Scalar(255.0, 255.0, 255.0);
                // Each point is labelled with its list index, offset 4 pixels right and down from
                // the point.
                putLabel(clone, valueOf, vec.x + 4.0, 4.0 + vec.y, color, 0.45, 1);
            }
            if (!StringUtils.isBlank("")) {
                putLabel(clone, "", 10.0, 30.0, _scalar, 0.7, 2);
            }
        }
        return clone;
    }

    public static Mat drawBorder(Mat base) {
        Mat clone = base.clone();
        int right = clone.cols() - 1;
        // An empty image would give -1, so the far corner is held at 0.
        if (right < 0) {
            right = 0;
        }
        int bottom = clone.rows() - 1;
        if (bottom < 0) {
            bottom = 0;
        }
        // Line thickness is the smaller side divided by 300, kept within 3 to 10. A side of 1080
        // gives 3; a side of 3000 gives 10.
        Imgproc.rectangle(clone, new Point(0.0, 0.0), new Point(right, bottom), new Scalar(0.0, 0.0, 255.0), Math.max(3, Math.min(10, Math.min(clone.cols(), clone.rows()) / 300)));
        return clone;
    }

    public static List computeCorners(List lines) {
        ArrayList corners = new ArrayList();
        // Needs at least four lines, and they must run around the quad in order, so that
        // neighbouring entries share a corner.
        for (int i = 0; i < 4; i++) {
            Line line = (Line) lines.get((i + 3) % 4);
            Line line3 = (Line) lines.get(i);
            double dVar = (line.coefficientA * line3.coefficientB) - (line3.coefficientA * line.coefficientB);
            Vec corner = Math.abs(dVar) < 1.0E-6d ? null : new Vec(((line.coefficientB * line3.coefficientC) - (line3.coefficientB * line.coefficientC)) / dVar, ((line.coefficientC * line3.coefficientA) - (line3.coefficientC * line.coefficientA)) / dVar);
            if (corner == null) {
                return null;
            }
            corners.add(corner);
        }
        return orderQuadCorners(corners);
    }

    public static void drawPointGroups(Mat mat, QuadDebug quadDebug) {
        Iterator groups = quadDebug.allPaperEdgeCandidates.values().iterator();
        while (groups.hasNext()) {
            for (Vec vec : (List<Vec>) groups.next()) {
                Imgproc.circle(mat, vec.toPoint(), 2, new Scalar(210.0, 210.0, 210.0), -1);
            }
        }
        Iterator groups2 = quadDebug.stripeRejectedCandidates.values().iterator();
        while (groups2.hasNext()) {
            for (Vec vec : (List<Vec>) groups2.next()) {
                Imgproc.drawMarker(mat, vec.toPoint(), new Scalar(255.0, 0.0, 255.0), 1);
            }
        }
        Iterator groups3 = quadDebug.persistenceRejectedCandidates.values().iterator();
        while (groups3.hasNext()) {
            for (Vec vec : (List<Vec>) groups3.next()) {
                Imgproc.drawMarker(mat, vec.toPoint(), new Scalar(0.0, 165.0, 255.0), 0);
            }
        }
    }

    // Maps a fit-method description to its display label; unknown descriptions are returned as they are.
    public static String localizeLabel(String method) {
        switch (method) {
            case "fitted paper-edge lines":
                return "\u771f\u5b9e\u7eb8\u8fb9\u62df\u5408";
            case "fallback: axis-aligned ellipse estimate":
                return "\u692d\u5706\u4f30\u7b97\u515c\u5e95\uff08\u6c34\u5e73/\u5782\u76f4\uff09";
            case "fallback: ellipse support tangent ROI lines":
                return "\u72ec\u7acb\u692d\u5706\u652f\u6491\u5207\u7ebf\u515c\u5e95";
            default:
                break;
        }
        return method;
    }

    public static Mat drawRingMarkers(Mat mat, Test4IndependentEllipseFits test4IndependentEllipseFits) {
        Mat clone = mat.clone();
        // Thickness is the smaller side divided by 260, kept within 4 to 12. A side of 3000 gives
        // 11.
        int gray = Math.max(4, Math.min(12, Math.min(mat.cols(), mat.rows()) / 260));
        MaskSpec[] specArr = {
                new MaskSpec(test4IndependentEllipseFits.allColors, new Scalar(255.0, 255.0, 0.0), "ALL"),
                new MaskSpec(test4IndependentEllipseFits.redYellow, new Scalar(255.0, 0.0, 255.0), "R+Y"),
                new MaskSpec(test4IndependentEllipseFits.yellow, new Scalar(0.0, 165.0, 255.0), "Y")
        };
        for (MaskSpec maskSpec : (List<MaskSpec>) Lists.listOf(specArr)) {
            EllipseFitResult ellipseFitResult = (EllipseFitResult) maskSpec.first;
            Scalar scalar = (Scalar) maskSpec.second;
            Ellipse ellipse = ellipseFitResult.ellipse;
            // A colour group whose fit found no ellipse is left out of the drawing.
            if (ellipse == null) {
                continue;
            }
            drawRotatedBox(clone, ellipse, scalar, gray, 16);
            drawOutlinedCross(clone, ellipse.center, scalar, gray);
        }
        return clone;
    }

    public static void drawCrossMarker(Mat mat, Point point, int i) {
        // The circle radius is at least 5, the arms reach 1.8 times the radius from the centre,
        // and strokes are at least 2 wide.
        int max = Math.max(5, Math.min(mat.cols(), mat.rows()) / 140);
        Scalar scalar = new Scalar(255.0);
        Imgproc.circle(mat, point, max, scalar, Math.max(2, i));
        Imgproc.line(mat, new Point(point.x - (max * 1.8d), point.y), new Point(point.x + (max * 1.8d), point.y), scalar, Math.max(2, i));
        Imgproc.line(mat, new Point(point.x, point.y - (max * 1.8d)), new Point(point.x, point.y + (max * 1.8d)), scalar, Math.max(2, i));
    }

    /**
     * Panel 05b: all ring pixels in grey, the dominant cluster in green, each candidate's enclosing
     * circle (green when it belongs to the cluster), and the cluster centre with its outer radius.
     */
    public static RingClusterDebug renderOverlay(Mat image, Mat ringMask, Mat clusterMask, List candidates, List cluster,
                                                 Vec center, double outerRadius, double score) {
        Mat ringLayer = blendMask(image, ringMask, new Scalar(160.0, 160.0, 160.0), 0.45);
        Mat canvas;
        try {
            canvas = blendMask(ringLayer, clusterMask, new Scalar(0.0, 255.0, 0.0), 0.45);
        } finally {
            ringLayer.release();
        }
        int thickness = Math.max(2, Math.min(canvas.cols(), canvas.rows()) / 300);
        for (RingCandidate candidate : (List<RingCandidate>) candidates) {
            Scalar color = cluster.contains(candidate) ? new Scalar(0.0, 255.0, 0.0) : new Scalar(160.0, 160.0, 160.0);
            Imgproc.circle(canvas, candidate.center.toPoint(), Math.max(1, (int) Math.rint(candidate.radius)), color, thickness);
        }
        Imgproc.circle(canvas, center.toPoint(), Math.max(1, (int) Math.rint(outerRadius)), new Scalar(0.0, 0.0, 255.0), thickness);
        drawOutlinedCross(canvas, center.toPoint(), new Scalar(0.0, 0.0, 255.0), thickness);
        List details = Lists.listOf("\u73af\u5019\u9009=" + candidates.size() + " / \u4e3b\u7c07=" + cluster.size(),
                String.format(Locale.US, "\u4e3b\u7c07\u4e2d\u5fc3=(%.1f, %.1f) / \u5916\u5c42\u534a\u5f84=%.1fpx", center.x, center.y, outerRadius),
                String.format(Locale.US, "\u5d4c\u5957\u8bc4\u5206=%.3f", score));
        return new RingClusterDebug(canvas, details);
    }

    /**
     * Panel 08b: the derived outer ellipse in orange, its 1.06 times reference ellipse in yellow, and
     * the reference ellipse's support tangents in the four base directions in grey.
     */
    public static Mat drawResult(Mat image, FullRingEllipseSelection selection) {
        Mat canvas = image.clone();
        int thickness = Math.max(2, Math.min(canvas.cols(), canvas.rows()) / 300);
        Ellipse reference = expandQuad(selection.outerEllipse);
        drawRotatedBox(canvas, selection.outerEllipse, new Scalar(0.0, 165.0, 255.0), thickness, 16);
        drawRotatedBox(canvas, reference, new Scalar(0.0, 255.0, 255.0), thickness, 16);
        for (Object side : buildSideRois(reference).values()) {
            LineCaliperRoi roi = (LineCaliperRoi) side;
            Imgproc.line(canvas, roi.start.toPoint(), roi.end.toPoint(), new Scalar(180.0, 180.0, 180.0), thickness);
        }
        return canvas;
    }

    /**
     * Panel 09: the 1.06 times reference ellipse in yellow, its support tangents in grey and the
     * tangent segments the edge search selected in green.
     */
    public static Mat drawQuad(Mat image, Ellipse reference, QuadDebug debug) {
        Mat canvas = image.clone();
        int thickness = Math.max(2, Math.min(canvas.cols(), canvas.rows()) / 300);
        drawRotatedBox(canvas, reference, new Scalar(0.0, 255.0, 255.0), thickness, 16);
        drawPairLines(canvas, debug.baseInitialEdgeSegments, new Scalar(180.0, 180.0, 180.0), thickness);
        drawPairLines(canvas, debug.initialEdgeSegments, new Scalar(0.0, 255.0, 0.0), thickness);
        return canvas;
    }
    public static double computeOverlapScore(List outerPoints, Mat holeMask, int holeCount) {
        MatOfPoint poly = toPolygon(outerPoints);
        try {
            Point[] y = poly.toArray();
            // A polygon with no vertices is rejected here rather than being scored as 0.
            if (y.length == 0) {
                throw new NoSuchElementException();
            }
            int xmin = (int) y[0].x;
            int ymin = (int) y[0].y;
            int xmax = (int) y[0].x;
            int ymax = (int) y[0].y;
            for (int i = 1; i < y.length; i++) {
                int px = (int) y[i].x;
                int py = (int) y[i].y;
                if (xmin > px) {
                    xmin = px;
                }
                if (ymin > py) {
                    ymin = py;
                }
                if (xmax < px) {
                    xmax = px;
                }
                if (ymax < py) {
                    ymax = py;
                }
            }
            // The box grows by one pixel on the low side and by two on the high side, which covers
            // the exclusive end plus one pixel of margin. It is then clipped to holeMask. For
            // example, x from 10 to 50 gives x0 = 9 and x1 = 52, a width of 43.
            int x0 = Math.max(0, xmin - 1);
            int y0 = Math.max(0, ymin - 1);
            int x1 = Math.min(holeMask.cols(), xmax + 2);
            int y1 = Math.min(holeMask.rows(), ymax + 2);
            // A polygon lying fully outside holeMask leaves an empty box and scores 0.
            if (x1 <= x0 || y1 <= y0) {
                return 0.0d;
            }
            Rect2 rect = new Rect2(x0, y0, x1 - x0, y1 - y0);
            Point[] output = new Point[y.length];
            // Vertices are shifted into the box's own coordinates so the polygon lines up with the
            // cropped mask.
            for (int i = 0; i < y.length; i++) {
                output[i] = new Point(y[i].x - rect.x, y[i].y - rect.y);
            }
            MatOfPoint relative = new MatOfPoint(output);
            Mat relMask = Mat.zeros(rect.height, rect.width, CvType.CV_8UC1);
            Mat maskHole = holeMask.submat(rect);
            Mat intersection = new Mat();
            try {
                Imgproc.fillConvexPoly(relMask, relative, new Scalar(255.0));
                Core.bitwise_and(relMask, maskHole, intersection);
                double sum = Core.countNonZero(intersection);
                // A holeCount of 0 or less is treated as 1, so the score never divides by zero.
                int area = Math.max(holeCount, 1);
                return sum / area;
            } finally {
                intersection.release();
                maskHole.release();
                relMask.release();
                relative.release();
            }
        } finally {
            poly.release();
        }
    }

    public static void drawOutlinedCross(Mat mat, Point center, Scalar color, int thickness) {
        int radius = Math.max(7, Math.min(mat.cols(), mat.rows()) / 110);
        int half = thickness / 2;
        // The black disc is drawn first and is larger by max(2, half), so it shows as a rim around
        // the coloured disc.
        Imgproc.circle(mat, center, Math.max(2, half) + radius, new Scalar(0.0, 0.0, 0.0), -1);
        Imgproc.circle(mat, center, radius, color, -1);
        double arm = radius * 2.0;
        int outlineWidth = Math.max(5, half + 3);
        int strokeWidth = Math.max(3, half);
        // Black strokes are drawn before the coloured ones and are wider, so each colour arm ends
        // up inside a dark outline. For thickness 8: half is 4, the outline is 7 and the stroke is
        // 4.
        Imgproc.line(mat, new Point(center.x - arm, center.y), new Point(center.x + arm, center.y), new Scalar(0.0, 0.0, 0.0), outlineWidth);
        Imgproc.line(mat, new Point(center.x, center.y - arm), new Point(center.x, center.y + arm), new Scalar(0.0, 0.0, 0.0), outlineWidth);
        Imgproc.line(mat, new Point(center.x - arm, center.y), new Point(center.x + arm, center.y), color, strokeWidth);
        Imgproc.line(mat, new Point(center.x, center.y - arm), new Point(center.x, center.y + arm), color, strokeWidth);
    }

    public static void releaseResult(DetectionPreparation detectionResult) {
        // All four parts are expected to be present, unlike the failure path in detectFullRing,
        // which checks each one for null.
        detectionResult.ellipseFits.releaseAll();
        detectionResult.largestRegion.mask.release();
        detectionResult.connectionFilter.release();
        releaseCache(detectionResult.segmentation);
    }

    public static void putLabel(Mat mat, String text, double x, double y, Scalar color, double scale, int thickness) {
        Imgproc.putText(mat, text, new Point(x, y), Imgproc.FONT_HERSHEY_SIMPLEX, scale, color, thickness);
    }

    public static void releaseCache(RingSegmentation segmentation) {
        // Only the image and masks this segmentation owns are handled here. Shared buffers are
        // left to their owner.
        if (segmentation.ownsCombinedMask) {
            segmentation.combinedMask.release();
        }
        if (segmentation.ownsColorMasks) {
            for (Mat mat : (Collection<Mat>) segmentation.colorMasks.values()) {
                mat.release();
            }
        }
    }

    /**
     * Unknown side names are returned unchanged. A null name throws NullPointerException, as a
     * switch on a String does.
     */
    public static String localizeSide(String side) {
        switch (side) {
            case "bottom":
                return "\u4e0b\u8fb9";
            case "top":
                return "\u4e0a\u8fb9";
            case "left":
                return "\u5de6\u8fb9";
            case "right":
                return "\u53f3\u8fb9";
            default:
                break;
        }
        return side;
    }

    // Bits 0x200, 0x400 and 0x800 of defaultsMask select the defaults for the start time,
    // the extra details and the debug image that receives the summary lines.
    public static LinkedHashMap buildResultMap(QuadDetector quadDetector, Mat mat, String status, int ringCount,
            double confidence, String method, Double bestAngleDeg, Double bestScore, ArrayList debugImages,
            Long startNanos, List extraDetails, int defaultsMask) {
        Number nativeStart;
        if ((defaultsMask & 0x200) != 0) {
            nativeStart = null;
        } else {
            nativeStart = startNanos;
        }
        List summaryLines = ColorTable.EMPTY;
        List details;
        if ((defaultsMask & 0x400) != 0) {
            details = summaryLines;
        } else {
            details = extraDetails;
        }
        String summaryTarget;
        if ((defaultsMask & 0x800) != 0) {
            summaryTarget = null;
        } else {
            summaryTarget = "08_best_fit_ellipse";
        }
        long mainStart = System.nanoTime();
        byte[] mainBytes = encodeJpeg(mat);
        long mainEncodeMs = elapsedMs(mainStart);
        long debugStart = System.nanoTime();
        ArrayList encoded = new ArrayList<>(IterableUtils.sizeOrDefault(debugImages));
        int count = debugImages.size();
        for (int i = 0; i < count; i++) {
            DebugImage debugImage = (DebugImage) debugImages.get(i);
            Mat image = debugImage.image;
            boolean lossless = debugImage.lossless;
            // Only the same Mat instance, JPEG-encoded, can share the main bytes. A lossless
            // request always gets its own encoding.
            boolean reuseMain = image == mat && !lossless;
            long imageStart = System.nanoTime();
            byte[] bytes;
            if (reuseMain) {
                bytes = mainBytes;
            } else if (lossless) {
                ByteMat buffer = new ByteMat();
                try {
                    Imgcodecs.imencode(".png", debugImage.image, buffer);
                    bytes = buffer.toArray();
                } finally {
                    // The native buffer is released even when encoding throws.
                    buffer.release();
                }
            } else {
                bytes = encodeJpeg(debugImage.image);
            }
            // A reused image reports 0 ms so its time is not charged twice.
            long encodeMs = reuseMain ? 0L : elapsedMs(imageStart);
            encoded.add(new EncodedDebugImage(debugImage, bytes, encodeMs, reuseMain));
        }
        long debugEncodeMs = elapsedMs(debugStart);
        long debugBytes = 0L;
        int encodedCount = encoded.size();
        for (int i = 0; i < encodedCount; i++) {
            debugBytes += (long) ((EncodedDebugImage) encoded.get(i)).bytes.length;
        }
        // A debug image that reuses the main bytes is counted again here, so the payload reflects
        // the bytes actually sent, including duplicates.
        long payloadBytes = (long) mainBytes.length + debugBytes;
        Long nativeTotalMs;
        if (nativeStart != null) {
            // This is measured after every image has been encoded, which matches the "截至全部图片编码完成"
            // label in the summary line.
            nativeTotalMs = elapsedMs(nativeStart.longValue());
        } else {
            nativeTotalMs = null;
        }
        // Summary lines are built only when details are present. Otherwise summaryLines keeps its
        // initial value.
        if (!details.isEmpty()) {
            ArrayList withTiming = CollectionUtils2.plus(details,
                    Closeables.listOf(StringBuilders.concat("结果编码：主图=", mainEncodeMs, " / 全部Debug=")
                            .append(debugEncodeMs).toString()));
            ArrayList encodeLines = new ArrayList<>(IterableUtils.sizeOrDefault(encoded));
            for (int i = 0; i < encodedCount; i++) {
                EncodedDebugImage item = (EncodedDebugImage) encoded.get(i);
                encodeLines.add("Debug编码 " + item.source.name + "=" + item.encodeMs + "ms"
                        + (item.reusesMainImage ? "（复用主图字节）" : ""));
            }
            summaryLines = CollectionUtils2.plus(CollectionUtils2.plus(withTiming, encodeLines),
                    Lists.of(new String[]{"编码负载=" + payloadBytes + " bytes / "
                            + String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(payloadBytes / 1048576.0)}, 1))
                            + " MiB",
                            "原生完整处理=" + (nativeTotalMs != null ? nativeTotalMs.longValue() : 0L)
                            + "ms（截至全部图片编码完成）"}));
        }
        KeyValue imageBytesEntry = new KeyValue("imageBytes", mainBytes);
        KeyValue widthEntry = new KeyValue("width", mat.cols());
        KeyValue heightEntry = new KeyValue("height", mat.rows());
        KeyValue statusEntry = new KeyValue("status", status);
        KeyValue ringCountEntry = new KeyValue("ringCount", ringCount);
        // Confidence leaves the map clamped to [0, 1] whatever the caller passed.
        KeyValue confidenceEntry = new KeyValue("confidence", RangeUtils.coerceIn(confidence, 0.0, 1.0));
        KeyValue methodEntry = new KeyValue("method", method);
        KeyValue engineEntry = new KeyValue("engine", "android-opencv");
        KeyValue mainEncodeEntry = new KeyValue("mainImageEncodeMs", mainEncodeMs);
        KeyValue debugEncodeEntry = new KeyValue("debugImagesEncodeMs", debugEncodeMs);
        KeyValue payloadEntry = new KeyValue("encodedPayloadBytes", payloadBytes);
        ArrayList debugMaps = new ArrayList<>(IterableUtils.sizeOrDefault(encoded));
        for (int i = 0; i < encodedCount; i++) {
            EncodedDebugImage item = (EncodedDebugImage) encoded.get(i);
            DebugImage source = item.source;
            String name = source.name;
            Mat image = source.image;
            KeyValue nameEntry = new KeyValue("name", name);
            KeyValue bytesEntry = new KeyValue("imageBytes", item.bytes);
            KeyValue imageWidthEntry = new KeyValue("width", image.cols());
            KeyValue imageHeightEntry = new KeyValue("height", image.rows());
            KeyValue elapsedEntry = new KeyValue("elapsedMs", source.elapsedMs);
            KeyValue deltaEntry = new KeyValue("deltaMs", source.deltaMs);
            // Only the debug image whose name equals summaryTarget gets the summary lines appended
            // after its own details.
            boolean isSummaryTarget = ValueUtils.areEqual(name, summaryTarget);
            List imageDetails = source.details;
            if (isSummaryTarget) {
                imageDetails = CollectionUtils2.plus(imageDetails, summaryLines);
            }
            KeyValue detailsEntry = new KeyValue("details", imageDetails);
            Iterable qualityScores = source.qualityScores;
            ArrayList scoreMaps = new ArrayList<>(IterableUtils.sizeOrDefault(qualityScores));
            Iterator iterator = qualityScores.iterator();
            while (iterator.hasNext()) {
                DebugQualityScore debugQualityScore = (DebugQualityScore) iterator.next();
                KeyValue[] scoreEntries = new KeyValue[7];
                scoreEntries[0] = new KeyValue("label", debugQualityScore.label);
                scoreEntries[1] = new KeyValue("tone", debugQualityScore.tone);
                scoreEntries[2] = new KeyValue("score", debugQualityScore.score);
                scoreEntries[3] = new KeyValue("verdict", debugQualityScore.verdict);
                scoreEntries[4] = new KeyValue("areaScore", debugQualityScore.areaScore);
                scoreEntries[5] = new KeyValue("boundaryScore", debugQualityScore.boundaryScore);
                scoreEntries[6] = new KeyValue("supportScore", debugQualityScore.supportScore);
                scoreMaps.add(MapBuilder.of(scoreEntries));
            }
            KeyValue[] imageEntries = new KeyValue[8];
            imageEntries[0] = nameEntry;
            imageEntries[1] = bytesEntry;
            imageEntries[2] = imageWidthEntry;
            imageEntries[3] = imageHeightEntry;
            imageEntries[4] = elapsedEntry;
            imageEntries[5] = deltaEntry;
            imageEntries[6] = detailsEntry;
            imageEntries[7] = new KeyValue("qualityScores", scoreMaps);
            AbstractMap imageMap = MapBuilder.of(imageEntries);
            Number brightnessMean = source.brightnessMean;
            // brightnessMean is added only when present, so consumers see the key missing rather
            // than null. The same holds for nativeTotalMs, bestAngleDeg and bestScore below.
            if (brightnessMean != null) {
                imageMap.put("brightnessMean", brightnessMean.doubleValue());
            }
            debugMaps.add(imageMap);
        }
        KeyValue[] resultEntries = new KeyValue[12];
        resultEntries[0] = imageBytesEntry;
        resultEntries[1] = widthEntry;
        resultEntries[2] = heightEntry;
        resultEntries[3] = statusEntry;
        resultEntries[4] = ringCountEntry;
        resultEntries[5] = confidenceEntry;
        resultEntries[6] = methodEntry;
        resultEntries[7] = engineEntry;
        resultEntries[8] = mainEncodeEntry;
        resultEntries[9] = debugEncodeEntry;
        resultEntries[10] = payloadEntry;
        resultEntries[11] = new KeyValue("debugImages", debugMaps);
        LinkedHashMap result = MapBuilder.of(resultEntries);
        if (nativeTotalMs != null) {
            result.put("nativeTotalMs", nativeTotalMs);
        }
        if (bestAngleDeg != null) {
            result.put("bestAngleDeg", bestAngleDeg);
        }
        if (bestScore != null) {
            result.put("bestScore", bestScore);
        }
        return result;
    }

    public static long elapsedMs(long startNanos) {
        // Integer division truncates, so 2,500,000 ns becomes 2 ms. A start later than now yields
        // 0 instead of a negative time.
        return Math.max(0L, (System.nanoTime() - startNanos) / 1000000L);
    }

    public static ClusterPriority computeScore(double expectedWeight, List rings) {
        // An empty cluster returns all zeros before any division by the ring count.
        if (rings.isEmpty()) {
            return new ClusterPriority(0.0, 0.0, 0.0, 0.0, 0);
        }
        ArrayList colors = new ArrayList<>(IterableUtils.sizeOrDefault(rings));
        Iterator iterator = rings.iterator();
        while (iterator.hasNext()) {
            colors.add(((RingCandidate) iterator.next()).color);
        }
        Set uniqueColors = CollectionUtils2.toSet(colors);
        // Dividing by 3 matches the three colors scored below. More than three distinct colors
        // pushes this past 1, which the clamp on the total absorbs.
        double colorCoverage = uniqueColors.size() / 3.0;
        Iterator areaIterator = rings.iterator();
        double totalArea = 0.0;
        while (areaIterator.hasNext()) {
            totalArea += ((RingCandidate) areaIterator.next()).area;
        }
        // The floor of 1 keeps the centroid finite when all areas are zero.
        double weight = Math.max(totalArea, 1.0);
        Iterator xIterator = rings.iterator();
        double weightedX = 0.0;
        while (xIterator.hasNext()) {
            RingCandidate ringCandidate = (RingCandidate) xIterator.next();
            weightedX += ringCandidate.center.x * ringCandidate.area;
        }
        double centerX = weightedX / weight;
        Iterator yIterator = rings.iterator();
        double weightedY = 0.0;
        while (yIterator.hasNext()) {
            RingCandidate ringCandidate = (RingCandidate) yIterator.next();
            weightedY += ringCandidate.center.y * ringCandidate.area;
        }
        double centerY = weightedY / weight;
        Iterator radiusIterator = rings.iterator();
        Double maxOffset = null;
        Double maxRadius;
        if (!radiusIterator.hasNext()) {
            maxRadius = null;
        } else {
            double radius = ((RingCandidate) radiusIterator.next()).radius;
            while (radiusIterator.hasNext()) {
                radius = Math.max(radius, ((RingCandidate) radiusIterator.next()).radius);
            }
            maxRadius = radius;
        }
        double outerRadius = Math.max(maxRadius != null ? maxRadius.doubleValue() : 1.0, 1.0);
        Iterator offsetIterator = rings.iterator();
        if (offsetIterator.hasNext()) {
            Vec first = ((RingCandidate) offsetIterator.next()).center;
            double offset = Math.hypot(first.x - centerX, first.y - centerY);
            while (offsetIterator.hasNext()) {
                Vec vec = ((RingCandidate) offsetIterator.next()).center;
                offset = Math.max(offset, Math.hypot(vec.x - centerX, vec.y - centerY));
            }
            maxOffset = offset;
        }
        // 1 when all ring centers coincide, falling to 0 as the largest offset reaches the tolerance
        double concentricity = 1.0 - Math.min((maxOffset != null ? maxOffset.doubleValue() : 0.0) / Math.max(outerRadius * 0.2, 12.0), 1.0);
        Double blueWidth = medianWidthFor("blue", rings);
        Double redWidth = medianWidthFor("red", rings);
        Double yellowWidth = medianWidthFor("yellow", rings);
        ArrayList ratioScores = new ArrayList<>();
        if (blueWidth != null && redWidth != null) {
            // The third expected ratio equals the product of the first two: 0.52 × 0.746268… =
            // 0.388059…, so the three checks agree when all widths match.
            addRatioScore(ratioScores, redWidth / blueWidth, 0.7462686567164178);
        }
        if (redWidth != null && yellowWidth != null) {
            addRatioScore(ratioScores, yellowWidth / redWidth, 0.52);
        }
        if (blueWidth != null && yellowWidth != null) {
            addRatioScore(ratioScores, yellowWidth / blueWidth, 0.3880597014925373);
        }
        double ratioScore;
        if (ratioScores.isEmpty()) {
            ratioScore = 0.0;
        } else {
            ratioScore = CollectionUtils2.average(ratioScores);
        }
        double coverage = RangeUtils.coerceIn(sumWeights(rings) / Math.max(expectedWeight, 1.0), 0.0, 1.0);
        // The weights sum to 1.0, and color variety dominates. With three colors, colorCoverage
        // reaches 1 and can contribute 0.45 alone.
        double score = RangeUtils.coerceIn(0.05 * coverage + (0.2 * ratioScore + (0.3 * concentricity + 0.45 * colorCoverage)), 0.0, 1.0);
        int colorCount = uniqueColors.size();
        double concentricityScore = RangeUtils.coerceIn(concentricity, 0.0, 1.0);
        double widthRatioScore = RangeUtils.coerceIn(ratioScore, 0.0, 1.0);
        return new ClusterPriority(score, concentricityScore, widthRatioScore, coverage, colorCount);
    }

    // Places a segment of the given length tangent to the ellipse at the boundary point facing the given direction.
    public static LineCaliperRoi toRotatedBox(Ellipse ellipse, double angleDeg, double length, String label) {
        // An angle of 0 points up (negative y, as in image rows) and 90 points along positive x.
        // The direction is rotated by minus the ellipse angle into the ellipse's own frame.
        double angle = Math.toRadians(angleDeg);
        double dirX = Math.sin(angle);
        double dirY = -Math.cos(angle);
        double ellipseAngle = Math.toRadians(ellipse.angle);
        double cos = Math.cos(ellipseAngle);
        double sin = Math.sin(ellipseAngle);
        double localX = sin * dirY + cos * dirX;
        double localY = cos * dirY + -sin * dirX;
        Size size = ellipse.size;
        double semiA = Math.max(size.width * 0.5, 1.0);
        double semiB = Math.max(size.height * 0.5, 1.0);
        // The semi-axes are floored at 1, and the norm is floored at 1e-9, so a degenerate ellipse
        // cannot divide by zero.
        double norm = Math.max(Math.hypot(semiA * localX, semiB * localY), 1e-09);
        // Scaling the local direction by the squared semi-axes gives the boundary point whose
        // outward normal is that direction, so the segment built below is tangent there.
        double boundaryX = semiA * semiA * localX / norm;
        double boundaryY = semiB * semiB * localY / norm;
        Point center = ellipse.center;
        double pointX = cos * boundaryX + center.x - sin * boundaryY;
        double pointY = cos * boundaryY + (boundaryX * sin + center.y);
        double halfLength = Math.max(length, 1.0) * 0.5;
        // (-dirY, dirX) is perpendicular to the direction, and the segment spans halfLength on
        // each side of the boundary point.
        double offsetX = -dirY * halfLength;
        double offsetY = halfLength * dirX;
        // Worked example: a circle of radius 50 at (100, 100), angle 0 and length 20 gives the
        // boundary point (100, 50) and endpoints (90, 50) and (110, 50). The third point is always
        // the ellipse center.
        return new LineCaliperRoi(new Vec(pointX - offsetX, pointY - offsetY), new Vec(pointX + offsetX, pointY + offsetY),
                new Vec(center.x, center.y), label);
    }

    public static final void addRatioScore(ArrayList scores, Double ratio, double expected) {
        // A near-zero expected value would blow up the division, so it adds no score at all
        // instead of adding 0.
        if (expected <= 1e-06) {
            return;
        }
        // The score is 1 at the exact ratio and falls linearly to 0 at a relative deviation of
        // 50%. Worked example: expected 0.52 and ratio 0.65 give a deviation of 0.25 and a score
        // of 0.5.
        scores.add(Double.valueOf(RangeUtils.coerceIn(1.0 - Math.abs(ratio.doubleValue() - expected) / expected / 0.5, 0.0, 1.0)));
    }

    public static BoundaryQuality emptyScores() {
        return new BoundaryQuality(0.0, 0.0, 1.0, 0.0, 0);
    }
    // One section of the quad detector. It holds the main detection entry point with its status text,
    // plus small helpers for empty mask results, bilinear sampling, JPEG encoding and edge building.
    private static final int JPEG_LONG_SIDE = 1600;
    private static final double QUAD_OUTER_EXPAND_RATIO = 1.06;

    // Bits of "defaults" select the default value for arguments the caller left out.
    public static PaperRegionFrame detectQuad(QuadDetector quadDetector, Mat mat, boolean live, RingType ringType,
            NativeTimings nativeTimings, boolean detectLandings, StoreCallback storeCallback,
            EventCallback eventCallback, int defaults) {
        try {
            String label = ringType.label;
            // Bit 8 of defaults picks 320, otherwise 480. No caller value exists for this size.
            int targetSize = (defaults & 8) != 0 ? 320 : 480;
            // Debug data is collected only when bit 16 is set and the frame is not live.
            boolean collectDebug = (defaults & 16) != 0 ? !live : false;
            NativeTimings timings = (defaults & 32) != 0 ? null : nativeTimings;
            boolean runLandmarks = (defaults & 64) != 0 ? true : detectLandings;
            StoreCallback previewCallback = (defaults & 128) != 0 ? null : storeCallback;
            // With bit 256 a new ObjectFactory(9) stands in. Otherwise eventCallback must be
            // non-null, because invoke runs before anything else.
            EventCallback checkpoint = (defaults & 256) != 0 ? new ObjectFactory(9) : eventCallback;
            ColorTable emptyList = ColorTable.INSTANCE;
            checkpoint.invoke();
            CapturedFrame.ensureLoaded();
            // The shared workspace is used only for live frames. Non-live frames get fresh
            // buffers, which is why the warped and preprocessed Mats are passed to q() only when
            // there is no workspace or the frame is not live.
            ColorSegmentationWorkspace workspace = (ColorSegmentationWorkspace) quadDetector.logger.get();
            if (!live) {
                workspace = null;
            }
            long nanoTime = System.nanoTime();
            // Brightness is measured only for non-live frames. Live frames report 0.0.
            double brightness = live ? 0.0 : averageBrightness(mat);
            PreprocessResult preprocessed = wrapGray(mat, workspace != null ? workspace.filtered : null);
            if (timings != null) {
                timings.preprocessMs = elapsedMs(nanoTime);
            }
            Mat image = preprocessed.image;
            DetectionPreparation preparation = null;
            try {
                checkpoint.invoke();
                preparation = detectFullRing(quadDetector, image, targetSize, ringType, null, workspace, collectDebug,
                        timings, 8);
                checkpoint.invoke();
                Test4IndependentEllipseFits masks = preparation.ellipseFits;
                List maskResults = Lists.listOf(new EllipseFitResult[]{masks.allColors, masks.redYellow, masks.yellow});
                int maskCount = 0;
                for (Object maskResult : maskResults) {
                    // Counts non-null masks, 0 to 3. The negative check throws if the int count
                    // overflows.
                    if (((EllipseFitResult) maskResult).ellipse != null && ++maskCount < 0) {
                        Lists.throwCountOverflow();
                        throw null;
                    }
                }
                FullRingEllipseSelection ellipseFit = preparation.selection;
                // Without an ellipse the report carries only size, brightness, label and mask
                // count. The finally block still releases the preparation.
                if (ellipseFit == null) {
                    String message = label
                            + "\u65e0\u95ed\u8fd0\u7b97\uff1a\u672a\u751f\u6210\u6709\u6548\u692d\u5706";
                    return new PaperRegionFrame(image.cols(), image.rows(), brightness, message, maskCount, false, null,
                            false, null, null, null, 2096768);
                }
                Ellipse ellipse = ellipseFit.outerEllipse;
                double scale = ellipseFit.scaleToOuter;
                String name = ellipseFit.label;
                CaliperParams state = defaultCaliperParams(ellipseFit.outerRadius);
                // This time covers fitQuad only.
                long fitStart = System.nanoTime();
                Mat gray = preparation.largestRegion.mask;
                EdgeDetection quadFit = detectQuad(quadDetector, image, gray, ellipse, ellipseFit.outerRadius, state, null,
                        collectDebug, 32);
                QuadDebug details = quadFit.debug;
                if (timings != null) {
                    timings.caliperMs = elapsedMs(fitStart);
                }
                checkpoint.invoke();
                List corners = quadFit.quad;
                String rejectReason = details.quadRejectionReason;
                // The preview is built only when landmarks are skipped. It goes to the callback,
                // and is passed to q() here only when the callback throws, before the throwable is
                // rethrown.
                if (!runLandmarks && corners != null && previewCallback != null) {
                    Mat preview = warpPolygonToSquare(640, corners, image, null);
                    try {
                        previewCallback.invoke(preview);
                    } catch (Throwable t) {
                        preview.release();
                        throw t;
                    }
                }
                long landmarkStart = System.nanoTime();
                ArrowImpactYoloResult landings;
                if (runLandmarks && corners != null) {
                    checkpoint.invoke();
                    Mat warped = warpPolygonToSquare(640, corners, image,
                            workspace != null ? workspace.blueAdvantage : null);
                    try {
                        landings = quadDetector.detect(warped);
                    } finally {
                        // A buffer owned by the workspace is reused, so only a fresh one is released.
                        if (workspace == null) {
                            warped.release();
                        }
                    }
                } else {
                    landings = null;
                }
                checkpoint.invoke();
                float[] points;
                // Each landing is flattened as left, top, right, bottom. For example, 2 landings
                // give 8 floats, and index 5 is the top of landing 1. warpPoints then maps these
                // through the corners, so both corners and landings are needed.
                if (corners != null && landings != null) {
                    List items = landings.getDetections();
                    int count = items.size() * 4;
                    float[] rawBoxes = new float[count];
                    for (int index = 0; index < count; index++) {
                        ArrowImpactDetection point = (ArrowImpactDetection) items.get(index / 4);
                        int side = index % 4;
                        double value;
                        if (side == 0) {
                            value = point.left;
                        } else if (side == 1) {
                            value = point.top;
                        } else if (side == 2) {
                            value = point.right;
                        } else {
                            value = point.bottom;
                        }
                        rawBoxes[index] = (float) value;
                    }
                    points = warpPoints(rawBoxes, corners);
                } else {
                    points = new float[0];
                }
                float[] scores;
                if (landings != null) {
                    List items = landings.getDetections();
                    int size = items.size();
                    scores = new float[size];
                    for (int index = 0; index < size; index++) {
                        scores[index] = (float) ((ArrowImpactDetection) items.get(index)).confidence;
                    }
                } else {
                    scores = new float[0];
                }
                // Same layout as rawBoxes but left unmapped, so it exists whenever landings do,
                // even without corners.
                float[] landingBoxes;
                if (landings != null) {
                    List items = landings.getDetections();
                    int count = items.size() * 4;
                    landingBoxes = new float[count];
                    for (int index = 0; index < count; index++) {
                        ArrowImpactDetection point = (ArrowImpactDetection) items.get(index / 4);
                        int side = index % 4;
                        double value;
                        if (side == 0) {
                            value = point.left;
                        } else if (side == 1) {
                            value = point.top;
                        } else if (side == 2) {
                            value = point.right;
                        } else {
                            value = point.bottom;
                        }
                        landingBoxes[index] = (float) value;
                    }
                } else {
                    landingBoxes = new float[0];
                }
                if (timings != null) {
                    // Reports 0 when landmarks were skipped or no corners were found, even though
                    // landmarkStart was taken.
                    timings.yoloMs = corners != null && runLandmarks ? elapsedMs(landmarkStart) : 0L;
                }
                String prefix = label + "\u65e0\u95ed\u8fd0\u7b97 / "
                        + localizeMethodName(preparation.connectionFilter.implementationLabel)
                        + " / \u4e09\u8272Mask\u4e32\u884c / \u56db\u8fb9\u72ec\u7acb\u5207\u7ebf / \u9ed1\u8272\u7ec6\u7ebf\u4fdd\u62a4 / \u56db\u8fb9\u5e76\u884c\u91c7\u6837";
                String message;
                if (live) {
                    // The live message uses the fixed 65.0 threshold, formatted with no decimals
                    // as "65".
                    if (Equality.areEqual(rejectReason, "minimum_interior_angle")) {
                        message = prefix + "\u5b9e\u65f6\uff1a\u56e0\u6700\u5c0f\u5185\u89d2\u4e0d\u5927\u4e8e"
                                + String.format(Locale.US, "%.0f", 65.0)
                                + "\u5ea6\u800c\u62d2\u7edd";
                    } else if (corners == null) {
                        message = prefix + "\u5b9e\u65f6\uff1a\u672a\u751f\u6210\u6709\u6548\u56db\u8fb9\u5f62";
                    } else if ((landings != null ? landings.errorMessage : null) != null) {
                        message = prefix + "\u5b9e\u65f6\uff1a\u843d\u70b9\u8bc6\u522b\u5931\u8d25";
                    } else {
                        message = prefix + "\u5b9e\u65f6\uff1a\u5df2\u751f\u6210\u6700\u7ec8\u56db\u8fb9\u5f62\u548c\u843d\u70b9";
                    }
                    if (Equality.areEqual(details.quadDiagnosticReason, "fallback_axis_aligned_ellipse")) {
                        message = message + " / \u692d\u5706\u4f30\u7b97\u515c\u5e95\uff08\u6c34\u5e73/\u5782\u76f4\uff09\uff0c\u975e\u771f\u5b9e\u7eb8\u8fb9";
                    }
                } else {
                    String landingStatus;
                    if (landings == null) {
                        landingStatus = "\u843d\u70b9\u8bc6\u522b\u672a\u8fd0\u884c";
                    } else {
                        String error = landings.errorMessage;
                        if (error != null) {
                            landingStatus = "\u843d\u70b9\u8bc6\u522b\u9519\u8bef\uff1a" + error;
                        } else {
                            landingStatus = "\u843d\u70b9=" + points.length / 2 + " / " + landings.totalMs
                                    + "ms";
                        }
                    }
                    if (Equality.areEqual(rejectReason, "minimum_interior_angle")) {
                        Double minAngle = details.minimumInteriorAngleDeg;
                        // Two decimals, for example 64.37. When no angle was recorded this stays
                        // null.
                        String angleText = minAngle != null
                                ? String.format(Locale.US, "%.2f\u5ea6", minAngle.doubleValue())
                                : null;
                        message = prefix + "\u6d4b\u8bd5 " + name
                                + " / \u62d2\u7edd\uff1a\u6700\u5c0f\u5185\u89d2=" + angleText
                                + " / \u56db\u8fb9\u7ebf\u6765\u6e90=" + localizeLabel(details.quadLineSource);
                    } else if (corners == null) {
                        // Locale.US keeps the decimal point as '.' whatever the device locale is.
                        // For example, a scale of 1.5 prints as 1.5000.
                        message = prefix + "\u6d4b\u8bd5 " + name + " \u653e\u5927"
                                + String.format(Locale.US, "%.4f", scale)
                                + "\u500d / \u672a\u751f\u6210\u56db\u8fb9\u5f62 / \u56db\u8fb9\u7ebf\u6765\u6e90="
                                + localizeLabel(details.quadLineSource);
                    } else {
                        message = prefix + "\u6d4b\u8bd5 " + name + " \u653e\u5927"
                                + String.format(Locale.US, "%.4f", scale)
                                + "\u500d / \u6700\u7ec8\u56db\u8fb9\u5f62 / \u56db\u8fb9\u7ebf\u6765\u6e90="
                                + localizeLabel(details.quadLineSource) + " / " + landingStatus;
                    }
                }
                return new PaperRegionFrame(image.cols(), image.rows(), brightness, emptyList, message, maskCount,
                        corners != null, toFloatArray(corners), corners != null,
                        new double[]{ellipse.center.x, ellipse.center.y, ellipse.size.width, ellipse.size.height,
                                ellipse.angle},
                        details.bestAngleDeg, details.bestScore, details.thresholdUsed, points, landingBoxes, scores,
                        landings != null ? landings.inferenceMs : 0L, landings != null ? landings.totalMs : 0L,
                        landings != null ? landings.errorMessage : null, rejectReason, details.minimumInteriorAngleDeg);
            } finally {
                // Runs on return and on throw. The preparation is null only if runPipeline itself
                // threw.
                if (preparation != null) {
                    releaseResult(preparation);
                }
                // A non-live frame owns its preprocessed image, so it is passed to q() on every
                // exit.
                if (!live) {
                    image.release();
                }
            }
        } catch (Throwable undeclared) {
            // Every throwable, checked ones included, leaves through rethrow.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a mask result with counts set to total and scores at defaults. Bits 0x10, 0x20 and
     * 0x80 zero the X offset, the Y offset and the elapsed time. The two GRAY8 Mats exist only
     * when withMasks is true.
     */
    public static EllipseFitResult createFrame(QuadDetector quadDetector, Mat mat, int total, int lowerBound,
            int upperBound, int offsetX, int offsetY, long startNanos, long elapsedNanos, long totalNanos,
            boolean withMasks, int defaults) {
        int resolvedOffsetX = (defaults & 0x10) != 0 ? 0 : offsetX;
        int resolvedOffsetY = (defaults & 0x20) != 0 ? 0 : offsetY;
        long resolvedElapsed = (defaults & 0x80) != 0 ? 0L : elapsedNanos;
        return new EllipseFitResult(
                null,
                withMasks ? Mat.zeros(mat.rows(), mat.cols(), CvType.CV_8UC1) : null,
                withMasks ? Mat.zeros(mat.rows(), mat.cols(), CvType.CV_8UC1) : null,
                total,
                0,
                0,
                total,
                0,
                total,
                0.0,
                0.0,
                0.0,
                0.0,
                1.0,
                0.0,
                0,
                0.0,
                lowerBound,
                upperBound,
                resolvedOffsetX,
                resolvedOffsetY,
                startNanos,
                resolvedElapsed,
                0L,
                0L,
                totalNanos
        );
    }

    /**
     * Returns 0.0 outside [0, width-1) by [0, height-1), so the 2x2 neighbourhood read below
     * always stays inside the row-major data. For example, at (2.25, 3.5) the weights are 0.375
     * top-left, 0.125 top-right, 0.375 bottom-left and 0.125 bottom-right.
     */
    public static double sampleBilinear(GrayImageBuffer paperFramePreparation, double d, double d2) {
        if (d < 0.0 || d2 < 0.0) {
            return 0.0;
        }
        int width = paperFramePreparation.width;
        if (d >= width - 1.0 || d2 >= paperFramePreparation.height - 1.0) {
            return 0.0;
        }
        double floor = Math.floor(d);
        int x = (int) floor;
        int y = (int) Math.floor(d2);
        double x2 = d - floor;
        double y2 = d2 - y;
        int buffer = (y * width) + x;
        byte value1 = paperFramePreparation.data[buffer];
        // Masking with 0xff reads each byte as unsigned, 0 to 255, so bright pixels do not become
        // negative.
        double value2 = (value1 & 0xff);
        byte value3 = paperFramePreparation.data[buffer + 1];
        double value4 = (value3 & 0xff);
        int b = width;
        byte value5 = paperFramePreparation.data[b + buffer];
        double value6 = (value5 & 0xff);
        byte value7 = paperFramePreparation.data[b + 1 + buffer];
        double value8 = (value7 & 0xff);
        double d5 = 1.0 - x2;
        double d6 = 1.0 - y2;
        return (value8 * x2 * y2) + ((value6 * d5 * y2) + ((value4 * x2 * d6) + (value2 * d5 * d6)));
    }

    public static byte[] encodeResized(QuadDetector detectReport, Mat mat) {
        int image = Math.max(mat.cols(), mat.rows());
        // Only an image whose long side exceeds 1600 is scaled. For example, 4000x3000 scales by
        // 0.4 to 1600x1200.
        if (image <= JPEG_LONG_SIDE) {
            return encodeJpeg(mat);
        }
        double imageScale = ((double) (JPEG_LONG_SIDE)) / image;
        Mat resized_image = new Mat();
        try {
            Imgproc.resize(mat, resized_image, new Size2(mat.cols() * imageScale, mat.rows() * imageScale), 0.0, 0.0, 3);
            return encodeJpeg(resized_image);
        } finally {
            // Runs after encoding and on failure alike.
            resized_image.release();
        }
    }

    /**
     * Scales both axes by 1.06 and keeps the centre and angle. For example, 200x100 becomes
     * 212x106.
     */
    public static Ellipse expandQuad(Ellipse paperQuad) {
        return new Ellipse(new Point(paperQuad.center.x, paperQuad.center.y), new Size2(paperQuad.size.width * QUAD_OUTER_EXPAND_RATIO, paperQuad.size.height * QUAD_OUTER_EXPAND_RATIO), paperQuad.angle);
    }

    public static byte[] encodeJpeg(Mat mat) {
        MatOfByte output = new MatOfByte();
        // Encoder parameters as key/value pairs: JPEG quality 95.
        int[] paramInts = {1, 95};
        MatOfInt paramMat = new MatOfInt();
        // The two ints are stored as a 2x1 single-channel matrix for the encoder.
        paramMat.create(2, 1, CvType.makeType(4, 1));
        paramMat.fromArray(paramInts);
        try {
            Imgcodecs.imencode(".jpg", mat, output, paramMat);
            return output.toArray();
        } finally {
            paramMat.release();
            output.release();
        }
    }

    public static IndependentTangentQuadAttempt buildEdgeResult(LinkedHashMap candidateMap, Vec bestParams, boolean useMaskedLine) {
        // This side order fixes the order of lines passed to computeCorners. A missing side keeps
        // its slot as null.
        Iterable sides = Lists.listOf(new String[]{"top", "right", "bottom", "left"});
        ArrayList candidates = new ArrayList<>(CollectionUtils2.sizeOrDefault(sides));
        for (String side : (Iterable<String>) sides) {
            candidates.add((IndependentTangentCandidate) candidateMap.get(side));
        }
        boolean allArcSeparation = true;
        List edgePairs = cornerEdges();
        for (KeyValue edge : (List<KeyValue>) edgePairs) {
            IndependentTangentCandidate angleDiff = (IndependentTangentCandidate) candidateMap.get(edge.first);
            if (angleDiff != null) {
                IndependentTangentCandidate differenceb = (IndependentTangentCandidate) candidateMap.get(edge.second);
                // Both sides of an adjacent pair must exist and differ by at least 50 degrees. The
                // 1e-9 slack lets exactly 50 pass. A missing side clears the flag, and an empty
                // pair list leaves it true.
                if (differenceb != null && angleDifference(angleDiff.normalAngleDeg, differenceb.normalAngleDeg) + 1.0E-9d >= 50.0d) {
                    continue;
                }
            }
            allArcSeparation = false;
            break;
        }
        ArrayList lines = new ArrayList<>(CollectionUtils2.sizeOrDefault(candidates));
        for (Object item : candidates) {
            IndependentTangentCandidate candidate = (IndependentTangentCandidate) item;
            Object line = null;
            if (candidate != null) {
                // The masked mode takes the line through the ROI endpoints instead of the fitted
                // line.
                if (useMaskedLine) {
                    LineCaliperRoi roi = candidate.roi;
                    line = lineThroughPoints(roi.start, roi.end);
                } else {
                    line = candidate.fitted.line;
                }
            }
            lines.add(line);
        }

        // Corners are only computed when every side has a line and adjacent sides are far enough apart.
        boolean allLinesPresent = true;
        for (Object line : lines) {
            if (line == null) {
                allLinesPresent = false;
                break;
            }
        }
        List quad;
        if (allLinesPresent && allArcSeparation) {
            quad = computeCorners(IterableUtils.toList(lines));
        } else {
            quad = null;
        }
        TangentQuadValidation validation = null;
        if (quad != null) {
            // Validation exists only when a quad was computed, and stays null otherwise.
            validation = validateQuad(quad, bestParams);
        }
        return new IndependentTangentQuadAttempt(lines, quad, validation, allArcSeparation);
    }

    // Normalized p90 gap at which the boundary score drops to zero.
    private static final double CIRCLE_RING_CONFIDENCE_FLOOR = 0.08;

    private static final int CIRCLE_SAMPLE_COUNT = 72;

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

        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Mat boxMask = Mat.zeros(gray_roi.rows(), gray_roi.cols(), CvType.CV_8UC1);
        Mat ellipseMask = Mat.zeros(gray_roi.rows(), gray_roi.cols(), CvType.CV_8UC1);
        Mat gradientSx = new Mat();
        Mat gradientSy = new Mat();
        Mat boxGradient = new Mat();
        Mat ellipseGradient = new Mat();

        try {
            // Retrieval mode 1
            Imgproc.findContours(roi, contours, hierarchy, 1, Imgproc.CHAIN_APPROX_NONE);
            // Keep the first contour with the largest area
            MatOfPoint contour = null;
            for (MatOfPoint c : contours) {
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
            if (contour.total() < 5) {
                return emptyScores();
            }

            int color = 255;
            Imgproc.drawContours(ellipseMask, Closeables.listOf(contour), -1, new Scalar(color), 1);
            drawRotatedBox(boxMask, ellipse, new Scalar(color), 1, 8);

            Point center = ellipse.center;
            Size size = ellipse.size;
            int width = gray_roi.cols();
            int height = gray_roi.rows();

            // An empty mask would leave no gaps to measure, so scoring stops here.
            if (Core.countNonZero(ellipseMask) <= 0 || Core.countNonZero(boxMask) <= 0) {
                return emptyScores();
            }

            Core.bitwise_not(ellipseMask, gradientSx);
            Core.bitwise_not(boxMask, gradientSy);

            Imgproc.distanceTransform(gradientSx, ellipseGradient, Imgproc.DIST_L2, 3);
            Imgproc.distanceTransform(gradientSy, boxGradient, Imgproc.DIST_L2, 3);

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
            boxGradient.release();
            ellipseGradient.release();
            gradientSy.release();
            gradientSx.release();
            boxMask.release();
            ellipseMask.release();
            hierarchy.release();
            for (MatOfPoint t : contours) t.release();
            roi.release();
        }
    }

    public static Test4SingleColorFilterResult countComponents(Mat source, List<Mat> contaminationMasks, Mat colorMask, Long maxComponentAreaExclusive) {
        Mat labels = new Mat(); Mat stats = new Mat(); Mat centroids = new Mat();
        Mat filtered = Mat.zeros(source.rows(), source.cols(), CvType.CV_8UC1);
        try {
            int totalLabels = Imgproc.connectedComponentsWithStats(source, labels, stats, centroids);
            // The label count includes the background, so one is subtracted; the floor at 0 covers
            // a zero count.
            int totalComponents = Math.max(0, totalLabels - 1);
            int retained = 0;
            int removedByArea = 0;
            long removedAreaPixels = 0L;
            // Label 0 is the background
            for (int label = 1; label < totalLabels; label++) {
                int x = (int) stats.get(label, 0)[0]; int y = (int) stats.get(label, 1)[0];
                int w = (int) stats.get(label, 2)[0]; int h = (int) stats.get(label, 3)[0];
                long area = (long) stats.get(label, 4)[0];
                if (w <= 0 || h <= 0) continue;
                // A null limit keeps every size, and a component whose area equals the limit is
                // kept.
                if (maxComponentAreaExclusive != null && area > maxComponentAreaExclusive) {
                    removedByArea++; removedAreaPixels += area; continue;
                }
                // Grows the box by one pixel on each side, clamped to the image.
                int x0 = Math.max(0, x - 1); int y0 = Math.max(0, y - 1);
                int x1 = Math.min(source.cols(), x + w + 1); int y1 = Math.min(source.rows(), y + h + 1);
                Rect2 roi = new Rect2(x0, y0, x1 - x0, y1 - y0);
                Mat componentRoi = labels.submat(roi);
                Mat mask = new Mat();
                try {
                    Core.compare(componentRoi, new Scalar(label), mask, 0);
                    // The component is kept only if every contamination mask check passes
                    boolean matches = true;
                    // With no contamination masks, every component that passes the area check is
                    // kept.
                    for (Mat contaminationMask : contaminationMasks) {
                        if (!overlapsAfterFilter(mask, contaminationMask, roi, colorMask)) {
                            matches = false;
                            break;
                        }
                    }
                    if (matches) {
                        Mat filteredRoi = filtered.submat(roi);
                        try { filteredRoi.setTo(new Scalar(255), mask); } finally { filteredRoi.release(); }
                        retained++;
                    }
                } finally {
                    mask.release(); componentRoi.release();
                }
            }
            return new Test4SingleColorFilterResult(filtered,
                    totalComponents, retained, removedByArea,
                    removedAreaPixels);
        } catch (Throwable e) {
            // On failure the output is released here; on success the returned result holds it.
            filtered.release();
            throw e;
        } finally {
            centroids.release(); stats.release(); labels.release();
        }
    }

    public static RingSegmentation segmentFrame(QuadDetector detector, Mat bgr, StageRecorder recorder, ColorSegmentationWorkspace workspace, boolean includeIntermediateDebugMats, int mask) {
        // Bits of mask select the default value of the optional arguments.
        int copyDebugMats = (mask & 2) != 0 ? 1 : 0;
        StageRecorder stageRecorder = (mask & 4) != 0 ? null : recorder;
        int findRingCandidates = (mask & 8) != 0 ? 1 : 0;
        boolean useSuperClassMorphology;
        if ((mask & 0x10) != 0) {
            useSuperClassMorphology = false;
        } else {
            useSuperClassMorphology = true;
        }
        boolean skipMorphology;
        if ((mask & 0x20) != 0) {
            skipMorphology = false;
        } else {
            skipMorphology = true;
        }
        ColorSegmentationWorkspace colorWorkspace;
        if ((mask & 0x40) != 0) {
            colorWorkspace = null;
        } else {
            colorWorkspace = workspace;
        }
        // debug only reaches segmentColors in the per-frame sizing path. The other path copies
        // debug Mats only when bit 2 is set.
        boolean debug = (mask & 0x80) != 0 ? true : includeIntermediateDebugMats;
        long startNanos = System.nanoTime();
        Mat hsv;
        // A workspace hsv is reused and never released here. Otherwise a fresh one is made and
        // released at the end.
        if (colorWorkspace == null || (hsv = colorWorkspace.labels) == null) {
            hsv = new Mat();
        }
        long convertStart = System.nanoTime();
        Imgproc.cvtColor(bgr, hsv, 40);
        long convertMs = elapsedMs(convertStart);
        LinkedHashMap<String, Mat> masks = new LinkedHashMap<>();
        LinkedHashMap<String, Mat> debugMats = new LinkedHashMap<>();
        int dilationKernelSize = 5;
        int morphologyKernelSize;
        if (skipMorphology) {
            morphologyKernelSize = 0;
        } else if (useSuperClassMorphology) {
            // Kernel side is 2.5% of the shorter frame side, at least 1, bumped to odd. Example: a
            // 400-pixel short side gives 10, then 11.
            morphologyKernelSize = Math.max(1, ThreadChecker.roundToInt(Math.min(bgr.cols(), bgr.rows()) * 0.025));
            if (morphologyKernelSize % 2 == 0) {
                morphologyKernelSize++;
            }
        } else {
            morphologyKernelSize = 5;
        }
        if (skipMorphology) {
            dilationKernelSize = 0;
        } else if (useSuperClassMorphology) {
            // Dilation side is 2% of the shorter side, forced odd. Example: a 400-pixel short side
            // gives 8, then 9. Without per-frame sizing it stays at 5, and it is 0 when morphology
            // is skipped.
            dilationKernelSize = Math.max(1, ThreadChecker.roundToInt(Math.min(bgr.cols(), bgr.rows()) * 0.02));
            if (dilationKernelSize % 2 == 0) {
                dilationKernelSize++;
            }
        }
        // Structuring elements are cached in the workspace by kernel size.
        Mat morphologyKernel;
        if (skipMorphology) {
            morphologyKernel = null;
        } else if (colorWorkspace != null) {
            LinkedHashMap kernels = colorWorkspace.stages;
            Integer size = morphologyKernelSize;
            Object cached = kernels.get(size);
            if (cached == null) {
                double side = morphologyKernelSize;
                Mat created = Imgproc.getStructuringElement(2, new ja.i_2(side, side));
                kernels.put(size, created);
                cached = created;
            }
            morphologyKernel = (Mat) cached;
        } else {
            double side = morphologyKernelSize;
            morphologyKernel = Imgproc.getStructuringElement(2, new ja.i_2(side, side));
        }
        Mat dilationKernel;
        if (useSuperClassMorphology && !skipMorphology) {
            if (colorWorkspace != null) {
                // Both kernel kinds share one map keyed only by size. If the dilation and
                // morphology sizes are equal, they reuse the same Mat.
                LinkedHashMap kernels = colorWorkspace.stages;
                Integer size = dilationKernelSize;
                Object cached = kernels.get(size);
                if (cached == null) {
                    double side = dilationKernelSize;
                    Mat created = Imgproc.getStructuringElement(2, new ja.i_2(side, side));
                    kernels.put(size, created);
                    cached = created;
                }
                dilationKernel = (Mat) cached;
            } else {
                double side = dilationKernelSize;
                dilationKernel = Imgproc.getStructuringElement(2, new ja.i_2(side, side));
            }
        } else {
            dilationKernel = null;
        }
        long maskingStart = System.nanoTime();
        long totalMorphologyMs = 0L;
        long blueThresholdMs = 0L;
        long blueAdvantageMs = 0L;
        long blueMorphologyMs = 0L;
        long redThresholdMs = 0L;
        long redMorphologyMs = 0L;
        long yellowThresholdMs = 0L;
        long yellowMorphologyMs = 0L;
        if (useSuperClassMorphology) {
            ArrayList<ColorSegmentationResult> colorResults = new ArrayList<>();
            try {
                for (Object o : COLOR_PROFILES.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    String key = (String) entry.getKey();
                    List value = (List) entry.getValue();
                    boolean morph = !skipMorphology;
                    Mat colorMask;
                    if (colorWorkspace != null) {
                        colorMask = colorWorkspace.maskForColor(key);
                    } else {
                        colorMask = null;
                    }
                    Mat thresholded = colorWorkspace != null ? colorWorkspace.thresholded : null;
                    ComponentLabeler components = colorWorkspace != null ? colorWorkspace.components : null;
                    colorResults.add(segmentColors(bgr, hsv, key, value, debug, morph, morphologyKernel, dilationKernel, colorMask, thresholded, components));
                }
            } catch (Throwable e) {
                for (ColorSegmentationResult result : colorResults) {
                    Mat beforeMorph = result.beforeMorphMask;
                    if (beforeMorph != null) {
                        beforeMorph.release();
                    }
                    if (result.ownsMask) {
                        result.mask.release();
                    }
                }
                if (colorWorkspace == null) {
                    hsv.release();
                    if (dilationKernel != null) {
                        dilationKernel.release();
                    }
                    if (morphologyKernel != null) {
                        morphologyKernel.release();
                    }
                }
                throw e;
            }
            for (ColorSegmentationResult result : colorResults) {
                totalMorphologyMs += result.morphologyMs;
            }
            List<KeyValue> stageTimes;
            if (stageRecorder != null) {
                stageTimes = new ArrayList<>();
            } else {
                stageTimes = null;
            }
            // Stage times are replayed from nanos captured during each color's work rather than
            // marked live. Only blue, red and yellow get stage entries and per-color timings, but
            // every color lands in masks and debugMats.
            for (ColorSegmentationResult result : colorResults) {
                String color = result.color;
                Mat colorMask = result.mask;
                long afterMorphNanos = result.completedNanos;
                long beforeMorphNanos = result.beforeMorphReadyNanos;
                long colorMorphologyMs = result.morphologyMs;
                long colorThresholdMs = result.thresholdMs;
                if (color.equals("blue")) {
                    blueAdvantageMs = result.blueAdvantageFilterMs;
                    if (stageTimes != null) {
                        stageTimes.add(new KeyValue("02a_mask_blue_before_morph", Long.valueOf(beforeMorphNanos)));
                    }
                    if (stageTimes != null) {
                        stageTimes.add(new KeyValue("02b_mask_blue_after_morph", Long.valueOf(afterMorphNanos)));
                    }
                    blueMorphologyMs = colorMorphologyMs;
                    blueThresholdMs = colorThresholdMs;
                } else if (color.equals("red")) {
                    if (stageTimes != null) {
                        stageTimes.add(new KeyValue("03a_mask_red_before_morph", Long.valueOf(beforeMorphNanos)));
                    }
                    if (stageTimes != null) {
                        stageTimes.add(new KeyValue("03b_mask_red_after_morph", Long.valueOf(afterMorphNanos)));
                    }
                    redMorphologyMs = colorMorphologyMs;
                    redThresholdMs = colorThresholdMs;
                } else if (color.equals("yellow")) {
                    if (stageTimes != null) {
                        stageTimes.add(new KeyValue("04a_mask_yellow_before_morph", Long.valueOf(beforeMorphNanos)));
                    }
                    if (stageTimes != null) {
                        stageTimes.add(new KeyValue("04b_mask_yellow_after_morph", Long.valueOf(afterMorphNanos)));
                    }
                    yellowMorphologyMs = colorMorphologyMs;
                    yellowThresholdMs = colorThresholdMs;
                }
                Mat beforeMorph = result.beforeMorphMask;
                if (beforeMorph != null) {
                    debugMats.put(color.concat("_before_morph"), beforeMorph);
                }
                // Without a workspace, every mask in masks is released before returning, so
                // debugMats gets its own clone. With a workspace, debugMats and masks share the
                // workspace's Mat.
                debugMats.put(color, colorWorkspace == null ? colorMask.clone() : colorMask);
                masks.put(color, colorMask);
            }
            if (stageTimes != null) {
                // Stage times are recorded in the order in which they were reached.
                for (KeyValue stageTime : (List<KeyValue>) IterableUtils.sortBy(stageTimes, new ProjectionFn(6))) {
                    String stage = (String) stageTime.first;
                    long nanos = ((Number) stageTime.second).longValue();
                    if (stageRecorder != null) {
                        // lastNanos only moves forward. A stage captured earlier than the last
                        // mark records 0 ms since last. Example: start 0, last 3,000,000 ns, stage
                        // at 2,500,000 ns gives 3 ms since start and 0 ms since last. Division
                        // truncates to whole milliseconds.
                        long max = Math.max(stageRecorder.lastNanos, nanos);
                        long sinceStartMs = Math.max(0L, (max - stageRecorder.startNanos) / 1000000L);
                        long sinceLastMs = Math.max(0L, (max - stageRecorder.lastNanos) / 1000000L);
                        stageRecorder.lastNanos = max;
                        ((LinkedHashMap) stageRecorder.stages).put(stage, new DebugTiming(sinceStartMs, sinceLastMs));
                    }
                }
            }
        } else {
            int stageIndex = 0;
            for (Object o : COLOR_PROFILES.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                List value = (List) entry.getValue();
                long thresholdStart = System.nanoTime();
                int rows = bgr.rows();
                Mat colorMask = Mat.zeros(rows, bgr.cols(), ja.a_2.a);
                for (KeyValue range : (List<KeyValue>) value) {
                    Mat rangeMask = new Mat();
                    Scalar lower;
                    // Yellow always uses a fixed lower bound.
                    if (Strings.areEqual(key, "yellow")) {
                        lower = new ja.h_2(18.0, 70.0, 70);
                    } else {
                        // Each range is a pair with the lower bound in key and the upper in value.
                        // Every range's result is merged into colorMask.
                        lower = (Scalar) range.first;
                    }
                    Core.inRange(hsv, lower, (Scalar) range.second, rangeMask);
                    Core.bitwise_or(colorMask, rangeMask, colorMask);
                    rangeMask.release();
                }
                long thresholdMs = elapsedMs(thresholdStart);
                if (key.equals("blue")) {
                    blueThresholdMs = thresholdMs;
                } else if (key.equals("red")) {
                    redThresholdMs = thresholdMs;
                } else if (key.equals("yellow")) {
                    yellowThresholdMs = thresholdMs;
                }
                // Blue alone gets the extra ring mask merged into its thresholded mask before
                // morphology. Passing a null holder allocates and frees scratch Mats on every
                // call.
                if (key.equals("blue")) {
                    long advantageStart = System.nanoTime();
                    accumulateRingMask(bgr, hsv, colorMask, null);
                    blueAdvantageMs = elapsedMs(advantageStart);
                }
                boolean isBlue = key.equals("blue");
                String beforeMorphStage;
                if (key.equals("blue")) {
                    beforeMorphStage = "02a_mask_blue_before_morph";
                } else if (key.equals("red")) {
                    beforeMorphStage = "03a_mask_red_before_morph";
                } else if (key.equals("yellow")) {
                    beforeMorphStage = "04a_mask_yellow_before_morph";
                } else {
                    beforeMorphStage = key.concat("_before_morph");
                }
                // Only blue records a before-morph snapshot and stage mark in this path.
                if (isBlue) {
                    if (copyDebugMats != 0) {
                        debugMats.put(key.concat("_before_morph"), colorMask.clone());
                    }
                    if (stageRecorder != null) {
                        stageRecorder.mark(beforeMorphStage);
                    }
                }
                long morphologyStart = System.nanoTime();
                // This per-range path always needs a kernel. When morphology is skipped here (bit
                // 0x20 clear, bit 0x10 set), it logs the failure and returns null, and the hsv and
                // any masks built so far are not released.
                if (morphologyKernel == null) {
                    Failures.fail("Required value was null.");
                    return null;
                }
                Imgproc.morphologyEx(colorMask, colorMask, 2, morphologyKernel, new ja.e_2(-1.0, -1.0), 1);
                // Blue gets one iteration of the second pass, other colors get two.
                int closeIterations = key.equals("blue") ? 1 : 2;
                Imgproc.morphologyEx(colorMask, colorMask, 3, morphologyKernel, new ja.e_2(-1.0, -1.0), closeIterations);
                long morphologyMs = elapsedMs(morphologyStart);
                if (key.equals("blue")) {
                    blueMorphologyMs = morphologyMs;
                } else if (key.equals("red")) {
                    redMorphologyMs = morphologyMs;
                } else if (key.equals("yellow")) {
                    yellowMorphologyMs = morphologyMs;
                }
                if (copyDebugMats != 0) {
                    debugMats.put(key, colorMask.clone());
                }
                masks.put(key, colorMask);
                // Colors other than blue get a numbered name from their position in cache.
                // Example: red as the second entry gives "03_mask_red".
                String afterMorphStage = key.equals("blue") ? "02b_mask_blue_after_morph"
                        : String.format("%02d_mask_%s", stageIndex + 2, key);
                if (stageRecorder != null) {
                    stageRecorder.mark(afterMorphStage);
                }
                stageIndex++;
            }
            // Only the three named colors are summed here. Morphology time for any other key in
            // cache is left out of the total.
            totalMorphologyMs = blueMorphologyMs + redMorphologyMs + yellowMorphologyMs;
        }
        long maskingMs = elapsedMs(maskingStart);
        long combineStart = System.nanoTime();
        Mat combined;
        // The workspace's combined Mat is reused across calls. Otherwise a new one is allocated
        // and owned by the returned segmentation.
        if (colorWorkspace != null && (combined = colorWorkspace.combined) != null) {
            combined.create(bgr.rows(), bgr.cols(), ja.a_2.a);
            combined.setTo(new ja.h_2(0.0));
        } else {
            combined = Mat.zeros(bgr.rows(), bgr.cols(), ja.a_2.a);
        }
        for (Mat colorMask : masks.values()) {
            Core.bitwise_or(combined, colorMask, combined);
        }
        long combineMs = elapsedMs(combineStart);
        long candidatesStart = System.nanoTime();
        List candidates;
        if (findRingCandidates != 0) {
            int rows = bgr.rows();
            int cols = bgr.cols();
            ArrayList<RingCandidate> found = new ArrayList<>();
            candidates = found;
            // Candidate area must be between 0.03% and 45% of the frame. Example: 640x480 is
            // 307200 pixels, giving bounds of about 92 and 138240.
            double imageArea = rows * cols;
            double minArea = 0.0003 * imageArea;
            double maxArea = imageArea * 0.45;
            for (Map.Entry<String, Mat> entry : masks.entrySet()) {
                String key = entry.getKey();
                Mat value = entry.getValue();
                ArrayList contours = new ArrayList<>();
                Mat work = value.clone();
                Mat hierarchy = new Mat();
                try {
                    Imgproc.findContours(work, contours, hierarchy, 2, Imgproc.CHAIN_APPROX_NONE);
                    for (Object o : contours) {
                        MatOfPoint contour = (MatOfPoint) o;
                        double area = Geometry.b(contour);
                        if (!(area < minArea) && !(area > maxArea)) {
                            Point[] points = contour.toArray();
                            ja.c_2 curve = new ja.c_2(Arrays.copyOf(points, points.length));
                            ja.e_2 center = new ja.e_2();
                            float[] radiusOut = new float[1];
                            try {
                                Geometry.f(curve, center, radiusOut);
                            } finally {
                                curve.release();
                            }
                            float radius = radiusOut[0];
                            // Enclosing circles under 8 pixels in radius are dropped before
                            // circularity is checked.
                            if (!(radius < 8.0F)) {
                                double r = radius;
                                // Ratio of the contour area to the area of its enclosing circle.
                                double circularity = area / (3.141592653589793 * r * r + 1e-06);
                                // A filled disc scores near 1. Example: area 100 inside radius 10
                                // scores 100/314.16, about 0.32, so it is kept.
                                if (!(circularity < 0.28)) {
                                    found.add(new RingCandidate(new Vec(center.x, center.y), r, key, area, circularity));
                                }
                            }
                        }
                    }
                } finally {
                    work.release();
                    hierarchy.release();
                    for (Object o : contours) {
                        ((MatOfPoint) o).release();
                    }
                }
            }
        } else {
            // With bit 8 clear, no contours are searched and candidates is the shared empty list.
            candidates = ColorTable.EMPTY;
        }
        long candidatesMs = elapsedMs(candidatesStart);
        if (stageRecorder != null) {
            // The stage name records which masking path ran.
            stageRecorder.mark(useSuperClassMorphology ? "05a_ring_mask_combined" : "05_ring_mask_combined");
        }
        // Only workspace-less calls own hsv, the kernels and the per-color masks. Workspace Mats,
        // including cached kernels, stay alive for the next frame. The combined Mat is handed to
        // the result, and the two trailing flags mark it as owned in that case.
        if (colorWorkspace == null) {
            for (Mat colorMask : masks.values()) {
                colorMask.release();
            }
            hsv.release();
            if (dilationKernel != null) {
                dilationKernel.release();
            }
            if (morphologyKernel != null) {
                morphologyKernel.release();
            }
        }
        RingSegmentationTimings timings = new RingSegmentationTimings(convertMs, maskingMs, totalMorphologyMs, blueThresholdMs, blueAdvantageMs, blueMorphologyMs, redThresholdMs, redMorphologyMs, yellowThresholdMs, yellowMorphologyMs, combineMs, candidatesMs, elapsedMs(startNanos));
        return new RingSegmentation(combined, candidates, debugMats, morphologyKernelSize, dilationKernelSize, useSuperClassMorphology, skipMorphology, timings, colorWorkspace == null, colorWorkspace == null);
    }

    /**
     * Merges a blue test into maskAccumulator in place. It combines a bright branch (margin,
     * spread and value checks) with a dark branch (inverse brightness, saturation, weaker margins
     * and a scaled margin compared against blue). Scratch Mats come from holder. A caller's holder
     * is kept for reuse, while a holder created here is released even on failure.
     */
    public static void accumulateRingMask(Mat secondBgr, Mat hsv, Mat maskAccumulator, ComponentLabeler holder) {
        ComponentLabeler matHolder;
        if (holder == null) {
            matHolder = new ComponentLabeler();
        } else {
            matHolder = holder;
        }
        Mat blueChannel = matHolder.blueChannel;
        Mat greenChannel = matHolder.greenChannel;
        Mat redChannel = matHolder.redChannel;
        Mat saturationChannel = matHolder.saturationChannel;
        Mat valueChannel = matHolder.valueChannel;
        Mat greenRedMax = matHolder.greenRedMax;
        Mat greenRedMin = matHolder.greenRedMin;
        Mat channelMin = matHolder.channelMin;
        Mat blueOverGreenRed = matHolder.blueOverGreenRed;
        Mat blueOverMin = matHolder.blueOverMin;
        Mat blueMarginMask = matHolder.blueMarginMask;
        Mat blueSpreadMask = matHolder.blueSpreadMask;
        Mat brightMask = matHolder.brightMask;
        Mat darkMask = matHolder.darkMask;
        Mat saturationMask = matHolder.saturationMask;
        Mat weakMarginMask = matHolder.weakMarginMask;
        Mat weakSpreadMask = matHolder.weakSpreadMask;
        Mat scaledMargin = matHolder.scaledMargin;
        Mat marginAboveBlueMask = matHolder.marginAboveBlueMask;
        Mat brightBlueMask = matHolder.brightBlueMask;
        Mat darkBlueMask = matHolder.darkBlueMask;
        Mat blueMask = matHolder.blueMask;
        try {
            Core.extractChannel(secondBgr, blueChannel, 0);
            Core.extractChannel(secondBgr, greenChannel, 1);
            Core.extractChannel(secondBgr, redChannel, 2);
            Core.extractChannel(hsv, saturationChannel, 1);
            Core.extractChannel(hsv, valueChannel, 2);
            Core.max(greenChannel, redChannel, greenRedMax);
            Core.min(greenChannel, redChannel, greenRedMin);
            Core.min(blueChannel, greenRedMin, channelMin);
            Core.subtract(blueChannel, greenRedMax, blueOverGreenRed);
            Core.subtract(blueChannel, channelMin, blueOverMin);
            Imgproc.threshold(blueOverGreenRed, blueMarginMask, 11.0, 255.0, Imgproc.THRESH_BINARY);
            Imgproc.threshold(blueOverMin, blueSpreadMask, 19.0, 255.0, Imgproc.THRESH_BINARY);
            Imgproc.threshold(valueChannel, brightMask, 84.0, 255.0, Imgproc.THRESH_BINARY);
            Core.bitwise_not(brightMask, darkMask);
            Imgproc.threshold(saturationChannel, saturationMask, 84.0, 255.0, Imgproc.THRESH_BINARY);
            Imgproc.threshold(blueOverGreenRed, weakMarginMask, 19.0, 255.0, Imgproc.THRESH_BINARY);
            Imgproc.threshold(blueOverMin, weakSpreadMask, 34.0, 255.0, Imgproc.THRESH_BINARY);
            Core.multiply(blueOverGreenRed, new ja.h_2(4.0), scaledMargin);
            Core.compare(scaledMargin, blueChannel, marginAboveBlueMask, Core.CMP_GT);
            Core.bitwise_and(blueMarginMask, blueSpreadMask, brightBlueMask);
            Core.bitwise_and(brightBlueMask, brightMask, brightBlueMask);
            Core.bitwise_and(darkMask, saturationMask, darkBlueMask);
            Core.bitwise_and(darkBlueMask, weakMarginMask, darkBlueMask);
            Core.bitwise_and(darkBlueMask, weakSpreadMask, darkBlueMask);
            Core.bitwise_and(darkBlueMask, marginAboveBlueMask, darkBlueMask);
            Core.bitwise_or(brightBlueMask, darkBlueMask, blueMask);
            Core.bitwise_and(maskAccumulator, blueMask, maskAccumulator);
        } finally {
            if (holder == null) {
                matHolder.releaseAll();
            }
        }
    }

    /**
     * Order matters. Yellow is area-filtered first with no links. Red is then kept against the
     * filtered yellow and the blue. Yellow and blue are kept against the filtered red, so red must
     * finish before them.
     */
    public static Test4ColorConnectionFilterResult buildComponentResult(Mat blueMask, Mat redMask, Mat yellowMask, Mat reusedKernel, boolean includeDebugStats) {
        Mat kernel;
        if (reusedKernel == null) {
            // A 3x3 kernel is built only when none is passed, and only that one is released here.
            kernel = Imgproc.getStructuringElement(0, new ja.i_2(3.0, 3.0));
        } else {
            kernel = reusedKernel;
        }
        Mat combined = null;
        Mat yellowFiltered;
        Test4SingleColorFilterResult redResult = null;
        Test4SingleColorFilterResult yellowLinkedResult = null;
        Test4SingleColorFilterResult blueResult = null;
        Test4ColorConnectionFilterResult result;
        Test4SingleColorFilterResult yellowResult = null;
        try {
            // Yellow components larger than 15% of the image are rejected.
            long maxYellowArea = Math.max(1L, (long) yellowMask.rows() * yellowMask.cols()) * 15L / 100L;
            List noLinks = ColorTable.EMPTY;
            yellowResult = countComponents(yellowMask, noLinks, kernel, maxYellowArea);
            yellowFiltered = yellowResult.mask;
            redResult = countComponents(redMask, Lists.asList(new Mat[]{yellowFiltered, blueMask}), kernel, null);
            Mat redFiltered = redResult.mask;
            yellowLinkedResult = countComponents(yellowFiltered, Closeables.singletonList(redFiltered), kernel, null);
            Mat yellowLinked = yellowLinkedResult.mask;
            blueResult = countComponents(blueMask, Closeables.singletonList(redFiltered), kernel, null);
            Mat blueFiltered = blueResult.mask;
            combined = Mat.zeros(blueMask.rows(), blueMask.cols(), ja.a_2.a);
            Core.bitwise_or(blueFiltered, redFiltered, combined);
            Core.bitwise_or(combined, yellowLinked, combined);
            result = new Test4ColorConnectionFilterResult(blueFiltered, redFiltered, yellowLinked, combined, blueResult.componentCount, blueResult.retainedComponentCount, redResult.componentCount, redResult.retainedComponentCount, yellowResult.componentCount, yellowLinkedResult.retainedComponentCount, yellowResult.areaRejectedComponentCount, yellowResult.areaRejectedPixelCount, maxYellowArea,
                    includeDebugStats ? Core.countNonZero(blueMask) + Core.countNonZero(redMask) + Core.countNonZero(yellowMask) : 0, includeDebugStats ? Core.countNonZero(combined) : 0, null, null,
                    "component-mat", noLinks, EmptyMapHolder.EMPTY);
        } catch (Throwable e) {
            // On failure, the masks meant for the result are released before rethrowing. The
            // area-filtered yellow and a locally built kernel are released in both outcomes.
            try {
                if (combined != null) {
                    combined.release();
                }
                if (yellowLinkedResult != null) {
                    yellowLinkedResult.mask.release();
                }
                if (redResult != null) {
                    redResult.mask.release();
                }
                if (blueResult != null) {
                    blueResult.mask.release();
                }
                throw e;
            } finally {
                if (yellowResult != null) {
                    yellowResult.mask.release();
                }
                if (reusedKernel == null) {
                    kernel.release();
                }
            }
        }
        // The area-filtered yellow is only an intermediate. The result keeps the linked yellow
        // instead.
        yellowFiltered.release();
        if (reusedKernel == null) {
            kernel.release();
        }
        return result;
    }

    /**
     * 根据 HSV 范围直接构造彩色区域二值掩码。
     * 传入的 outMask/scratchMask 为空时在这里创建；出错时释放这里创建的 Mat。
     */
    public static ColorSegmentationResult segmentColors(
            Mat source,
            Mat hsv,
            String target,
            List ranges,
            boolean includeUnprocessedMask,
            boolean applyMorphology,
            Mat dilateKernel,
            Mat erodeKernel,
            Mat outMask,
            Mat scratchMask,
            ComponentLabeler matHolder) {
        Mat destination = outMask;
        // Decided before destination is replaced. It travels into the result and guards the catch,
        // so a caller-supplied outMask is never passed to q() here.
        boolean ownsDestination = outMask == null;
        if (outMask != null) {
            outMask.create(source.rows(), source.cols(), CvType.CV_8UC1);
            outMask.setTo(new Scalar(0.0));
        } else {
            destination = Mat.zeros(source.rows(), source.cols(), CvType.CV_8UC1);
        }
        // Only a buffer created here goes to q(). The finally runs on success and on failure, and
        // a caller's scratchMask is left as is.
        boolean ownsScratch = scratchMask == null;
        Mat inRangeMask = scratchMask != null ? scratchMask : new Mat();
        Mat unprocessedMask = null;
        try {
            // For every target except "yellow", each rule's key is its lower bound. For "yellow"
            // the key is ignored and only the value is read. An empty range list skips the loop
            // entirely.
            boolean definesColorRanges = !ValueUtils.equal(target, "yellow");
            long colorThresholdStarted = System.nanoTime();
            for (KeyValue rangeRule : (List<KeyValue>) ranges) {
                // 黄色使用固定下限，上限仍取自范围表
                Scalar lower = definesColorRanges
                        ? (Scalar) rangeRule.first
                        : new Scalar(18.0, 70.0, 70);
                Scalar upper = (Scalar) rangeRule.second;
                // All rules share one inRangeMask buffer, and destination is fed back into itself,
                // so the loop allocates nothing per range.
                Core.inRange(hsv, lower, upper, inRangeMask);
                Core.bitwise_or(destination, inRangeMask, destination);
            }
            long colorThresholdMs = elapsedMs(colorThresholdStarted);

            long ringThresholdMs = 0L;
            // The ring step runs only for "blue". It runs before the unprocessed snapshot, so the
            // snapshot includes ring pixels but nothing from morphology.
            if (ValueUtils.equal(target, "blue")) {
                long ringThresholdStarted = System.nanoTime();
                accumulateRingMask(source, hsv, destination, matHolder);
                ringThresholdMs = elapsedMs(ringThresholdStarted);
            }
            if (includeUnprocessedMask) {
                unprocessedMask = destination.clone();
            }
            long thresholdCompletedAt = System.nanoTime();
            long morphologyStarted = System.nanoTime();
            // Kernels are checked only when morphology is requested. A null kernel throws into the
            // catch, which hands the clone, and a destination created here, to q(). dilateKernel
            // is always applied before erodeKernel.
            if (applyMorphology) {
                if (dilateKernel == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                Imgproc.dilate(destination, destination, dilateKernel, new Point(-1.0, -1.0));
                if (erodeKernel == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                Imgproc.erode(destination, destination, erodeKernel, new Point(-1.0, -1.0));
            }
            long morphologyCompletedAt = System.nanoTime();
            // Integer division truncates, so 1_999_999 ns reports 1 ms. The max keeps the value
            // from going negative.
            long morphologyMs = Math.max(0L, (morphologyCompletedAt - morphologyStarted) / 1_000_000L);
            return new ColorSegmentationResult(
                    target,
                    destination,
                    unprocessedMask,
                    colorThresholdMs,
                    ringThresholdMs,
                    morphologyMs,
                    thresholdCompletedAt,
                    morphologyStarted,
                    morphologyCompletedAt,
                    ownsDestination);
        } catch (Throwable throwable) {
            if (unprocessedMask != null) {
                unprocessedMask.release();
            }
            if (ownsDestination) {
                destination.release();
            }
            throw throwable;
        } finally {
            if (ownsScratch) {
                inRangeMask.release();
            }
        }
    }

    /**
     * 根据原图 EXIF 方向对 Mat 做旋转或镜像；无需处理时返回原 Mat。
     */
    public static Mat applyExifOrientation(Mat source, byte[] rawBytes) {
        int orientation;
        try {
            // Any failure while reading EXIF is treated like orientation 1.
            orientation = new ExifReader(new ByteArrayInputStream(rawBytes))
                    .readInt("Orientation", 1);
        } catch (Exception ignored) {
            orientation = 1;
        }
        // For 0 and 1 the same object as source is returned. Callers must compare identity before
        // passing both to q().
        if (orientation == 0 || orientation == 1) {
            return source;
        }
        Mat destination = new Mat();
        try {
            // Cases 2 to 8 follow the EXIF orientation values. Case 7 takes two steps: first
            // into destination, then in place on it.
            switch (orientation) {
                case 2 -> Core.flip(source, destination, 1);
                case 3 -> Core.rotate(source, destination, 1);
                case 4 -> Core.flip(source, destination, 0);
                case 5 -> {
                    Core.transpose(source, destination);
                }
                case 6 -> Core.rotate(source, destination, 0);
                case 7 -> {
                    Core.transpose(source, destination);
                    Core.flip(destination, destination, -1);
                }
                case 8 -> Core.rotate(source, destination, 2);
                // Values outside 0 to 8 hand the unused destination to release() and return source
                // unchanged.
                default -> {
                    destination.release();
                    return source;
                }
            }
            return destination;
        } catch (Throwable throwable) {
            destination.release();
            throw throwable;
        }
    }

    /**
     * 逐组件分离：先对三色掩码做距离扩展，再逐组件筛选，最后合并三色结果。
     */
    public static Test4ColorConnectionFilterResult analyzeComponents(
            Mat blue,
            Mat red,
            Mat yellow,
            boolean retainMasks) {
        Integer componentLimit = 2000;
        long totalStarted = System.nanoTime();
        // Only blue's dimensions are read. signalMask and componentMask are built from them and
        // combined with the red and yellow results.
        double minDimension = Math.min(blue.cols(), blue.rows());
        // Set to 1.5% of the shorter side, with radius half of that. For 1000×800 that is 12.0 and
        // 6.0. Only radius drives blurWithinBounds; innerRadius is just reported.
        double innerRadius = minDimension * 0.015;
        double radius = 0.5 * innerRadius;
        Mat blueDistance = null;
        Mat redDistance = null;
        Mat yellowDistance = null;
        Mat signalMask = null;
        Mat componentMask = null;
        ProximityColorFilterResult blueResult = null;
        ProximityColorFilterResult redResult = null;
        ProximityColorFilterResult yellowResult = null;
        ProximityColorFilterResult outerResult = null;
        ProximityColorFilterResult yellowComplementResult = null;
        ProximityColorFilterResult blueComplementResult = null;
        // 置为 true 后，结果中引用的 Mat 交由调用方释放
        boolean success = false;
        try {
            long distanceStarted = System.nanoTime();
            blueDistance = blurWithinBounds(blue, radius);
            redDistance = blurWithinBounds(red, radius);
            yellowDistance = blurWithinBounds(yellow, radius);
            long distanceDiffusionMs = elapsedMs(distanceStarted);
            long componentFilterStarted = System.nanoTime();
            // Fifteen percent of yellow's pixel count in integer math, so 1000×800 gives 120000.
            // For an empty mask the floor of 1 still yields 1*15/100 = 0.
            long minPixels = Math.max(1L, (long) yellow.rows() * yellow.cols()) * 15L / 100L;
            ColorTable noExclusions = ColorTable.INSTANCE;

            // 第一轮：三色各自筛选组件
            blueResult = analyzeRegionsDefault(8,
                    noExclusions, blueDistance, blue);
            Mat blueMask = blueResult.mask;
            redResult = analyzeRegionsDefault(8,
                    noExclusions, redDistance, red);
            yellowResult = analyzeRegions(
                    yellowDistance, yellow, noExclusions, minPixels, componentLimit);

            // 第二轮：红色排除黄、蓝组件，黄、蓝再排除红色结果
            Mat yellowMask = yellowResult.mask;
            outerResult = analyzeRegionsDefault(24,
                    Lists.of(new Mat[]{yellowMask, blueMask}), redResult.mask, redResult.source);
            Mat yellowComplement = outerResult.mask;
            Mat sourceImage = outerResult.source;
            yellowComplementResult = analyzeRegionsDefault(24,
                    SingletonLists.of(yellowComplement), yellowMask, yellowResult.source);
            Mat yellowSource = yellowComplementResult.source;
            blueComplementResult = analyzeRegionsDefault(24,
                    SingletonLists.of(yellowComplement), blueMask, blueResult.source);
            Mat blueSource = blueComplementResult.source;

            int width = blue.rows();
            int height = blue.cols();
            signalMask = Mat.zeros(width, height, CvType.CV_8UC1);
            Core.bitwise_or(blueSource, sourceImage, signalMask);
            Core.bitwise_or(signalMask, yellowSource, signalMask);
            componentMask = Mat.zeros(blue.rows(), blue.cols(), CvType.CV_8UC1);
            Core.bitwise_or(blueComplementResult.mask, yellowComplement, componentMask);
            Core.bitwise_or(componentMask, yellowComplementResult.mask, componentMask);
            long componentFilterMs = elapsedMs(componentFilterStarted);
            long totalMs = elapsedMs(totalStarted);

            success = true;
            // Pixel counts are computed only when retainMasks is set; otherwise they are reported
            // as 0.
            int inputPixels = retainMasks ? Core.countNonZero(blue) + Core.countNonZero(red) + Core.countNonZero(yellow) : 0;
            int signalPixels = retainMasks ? Core.countNonZero(signalMask) : 0;
            List notes = Lists.of(new String[]{
                    "05b\u5b9e\u73b0=\u65e7\u7248\u9010\u7ec4\u4ef6Mat",
                    "\u8ddd\u79bb\u6269\u5c55=" + distanceDiffusionMs + "ms"
                            + " / \u91cd\u590d\u7ec4\u4ef6\u7b5b\u9009=" + componentFilterMs + "ms"
                            + " / \u603b\u8ba1=" + totalMs + "ms"});
            Map stages;
            if (retainMasks) {
                stages = MapBuilder.of(new KeyValue[]{
                        new KeyValue("blue", convertParams(blueResult)),
                        new KeyValue("red", convertParams(redResult)),
                        new KeyValue("yellow", convertParams(yellowResult))});
            } else {
                stages = EmptyMapHolder.EMPTY;
            }
            Test4ColorConnectionFilterResult analyzerResult =
                    new Test4ColorConnectionFilterResult(
                    blueSource,
                    sourceImage,
                    yellowSource,
                    signalMask,
                    blueResult.componentCount,
                    blueComplementResult.keptCount,
                    redResult.componentCount,
                    outerResult.keptCount,
                    yellowResult.componentCount,
                    yellowComplementResult.keptCount,
                    yellowResult.rejectedCount,
                    yellowResult.rejectedPixels,
                    minPixels,
                    inputPixels,
                    signalPixels,
                    componentMask,
                    innerRadius,
                    "legacy-component-mat",
                    notes,
                    stages);
            return analyzerResult;
        } finally {
            // First-pass masks always go to q(). Their sources are kept only on success with
            // retainMasks, the one case in which they are passed to convertParams for stages.
            for (Object item : CollectionUtils.nonNullList(new ProximityColorFilterResult[]{
                    blueResult, redResult, yellowResult})) {
                ProximityColorFilterResult separationResult = (ProximityColorFilterResult) item;
                separationResult.mask.release();
                if (!success || !retainMasks) {
                    separationResult.source.release();
                }
            }
            // These sources are the blueSource, sourceImage and yellowSource placed in the
            // returned result, so they survive on success. Their masks never do.
            for (Object item : CollectionUtils.nonNullList(new ProximityColorFilterResult[]{
                    blueComplementResult, outerResult, yellowComplementResult})) {
                ProximityColorFilterResult extractionResult = (ProximityColorFilterResult) item;
                extractionResult.mask.release();
                if (!success) {
                    extractionResult.source.release();
                }
            }
            if (yellowDistance != null) {
                yellowDistance.release();
            }
            if (redDistance != null) {
                redDistance.release();
            }
            if (blueDistance != null) {
                blueDistance.release();
            }
            // On success signalMask and componentMask belong to the returned result and are left
            // alone.
            if (!success) {
                if (componentMask != null) {
                    componentMask.release();
                }
                if (signalMask != null) {
                    signalMask.release();
                }
            }
        }
    }

    /**
     * 从蓝红黄三色、红黄双色、黄色三组候选中选择有椭圆且评分最高的一组，
     * 并按该组缩放的倒数换算椭圆尺寸。
     */
    public static FullRingEllipseSelection pickBestCandidate(
            Test4IndependentEllipseFits fits, RingType selections) {
        List<CandidateGroup> colorGroups = Lists.of(new CandidateGroup[]{
                new CandidateGroup("all-colors", "蓝红黄三色", fits.allColors, selections.outerRatio),
                new CandidateGroup("red-yellow", "红黄双色", fits.redYellow, selections.middleRatio),
                new CandidateGroup("yellow", "黄色", fits.yellow, selections.innerRatio)
        });
        List<CandidateGroup> validCandidateGroups = new ArrayList<>();
        // Groups whose final fit has no ellipse are dropped. If none remain, the method returns
        // null.
        for (CandidateGroup candidateGroup : colorGroups) {
            if (candidateGroup.finalEllipseResult.ellipse != null) {
                validCandidateGroups.add(candidateGroup);
            }
        }
        // 评分相同时保留靠前的候选
        CandidateGroup bestCandidateGroup = null;
        Iterator<CandidateGroup> iterator = validCandidateGroups.iterator();
        if (iterator.hasNext()) {
            bestCandidateGroup = iterator.next();
            double bestScore = bestCandidateGroup.finalEllipseResult.qualityScore;
            while (iterator.hasNext()) {
                CandidateGroup candidateGroup = iterator.next();
                double score = candidateGroup.finalEllipseResult.qualityScore;
                // Double.compare ranks NaN above every number, so a NaN score displaces a numeric
                // best.
                if (Double.compare(bestScore, score) < 0) {
                    bestCandidateGroup = candidateGroup;
                    bestScore = score;
                }
            }
        }
        if (bestCandidateGroup == null) {
            return null;
        }

        EllipseFitResult fit = bestCandidateGroup.finalEllipseResult;
        Ellipse detectedEllipse = fit.ellipse;
        if (detectedEllipse == null) {
            Requirements.fail("Required value was null.");
            return null;
        }
        // Only the axes are divided by finalScale; center and angle are copied unchanged. Axes of
        // 200×100 at scale 0.5 become 400×200. A scale of 0 makes them infinite.
        double inverseScale = 1.0 / bestCandidateGroup.finalScale;
        Point center = detectedEllipse.center;
        Size detectedAxes = detectedEllipse.size;
        Ellipse analysisEllipse = new Ellipse(
                new Point(center.x, center.y),
                new Size2(detectedAxes.width * inverseScale, detectedAxes.height * inverseScale),
                detectedEllipse.angle);
        Size analysisAxes = analysisEllipse.size;
        return new FullRingEllipseSelection(
                bestCandidateGroup.groupId,
                bestCandidateGroup.reportGroupLabel,
                fit,
                bestCandidateGroup.finalScale,
                inverseScale,
                detectedEllipse,
                analysisEllipse,
                0.5 * Math.max(analysisAxes.width, analysisAxes.height));
    }

  public static ProximityColorFilterResult analyzeRegions(
      final Mat edge,
      final Mat inside,
      final List proximityMasks,
      final Long maxAreaLimit,
      final Integer maxComponentsLimit) {
    final Mat labels = new Mat();
    final Mat stats = new Mat();
    final Mat centroids = new Mat();
    final Mat colorLabels = new Mat();
    final Mat best = Mat.zeros(edge.rows(), edge.cols(), CvType.CV_8UC1);
    final Mat filled = Mat.zeros(edge.rows(), edge.cols(), CvType.CV_8UC1);
    int labelsCount = 0;
    int kept = 0;
    int removedArea = 0;
    long removedPixels = 0L;
    int removedFragmented = 0;
    int removedFragmentedComponents = 0;
    long removedFragmentedPixels = 0L;
    int maxComponentsSeen = 0;
    try {
      final int count = Imgproc.connectedComponentsWithStats(edge, labels, stats, centroids);
      int cc = 1;
      if (maxComponentsLimit != null) {
        cc = Imgproc.connectedComponents(inside, colorLabels);
      }
      for (int i = 1; i < count; ++i) {
        final int x = (int) stats.get(i, 0)[0];
        final int y = (int) stats.get(i, 1)[0];
        final int w = (int) stats.get(i, 2)[0];
        final int h = (int) stats.get(i, 3)[0];
        if (w <= 0 || h <= 0) {
          continue;
        }

        final Rect2 rect = new Rect2(x, y, w, h);
        final Mat labelRoi = labels.submat(rect);
        final Mat compMask = new Mat();
        final Mat insideRoi = inside.submat(rect);
        Mat colorRoi = null;
        if (maxComponentsLimit != null) {
          colorRoi = colorLabels.submat(rect);
        }
        final Mat overlap = new Mat();

        try {
          Core.compare(labelRoi, new Scalar((double) i), compMask, 0);
          Core.bitwise_and(compMask, insideRoi, overlap);
          final int pixels = Core.countNonZero(overlap);
          if (pixels > 0) {
            int colorComponents = 0;
            if (colorRoi != null) {
              // Distinct color labels touched by this component
              final Set set = new LinkedHashSet();
              final byte[] maskRow = new byte[w];
              final int[] labelRow = new int[w];
              for (int row = 0; row < h; ++row) {
                compMask.get(row, 0, maskRow);
                colorRoi.get(row, 0, labelRow);
                for (int col = 0; col < w; ++col) {
                  // Java bytes are signed, so each value is masked to 0–255 before the nonzero
                  // test.
                  if ((maskRow[col] & 0xff) != 0) {
                    final int label = labelRow[col];
                    // Labels of 0 or below are not counted as color components.
                    if (label > 0) {
                      set.add(Integer.valueOf(label));
                    }
                  }
                }
              }
              colorComponents = set.size();
            }
            // maxComponentsSeen includes components that are later removed. It stays 0 when
            // maxComponentsLimit is null, because colorComponents is never set then.
            maxComponentsSeen = Math.max(maxComponentsSeen, colorComponents);
            // The fragmentation test runs before the area test, so a component over both limits is
            // counted only as fragmented.
            if (maxComponentsLimit != null && colorComponents > maxComponentsLimit.intValue()) {
              ++removedFragmented;
              removedFragmentedComponents += colorComponents;
              removedFragmentedPixels += pixels;
            } else if (maxAreaLimit != null && pixels > maxAreaLimit.longValue()) {
              ++removedArea;
              removedPixels += pixels;
            } else {
              boolean containsAll = true;
              // With no proximity masks, every component that survives the limits is kept.
              // Otherwise it must overlap every mask.
              if (!proximityMasks.isEmpty()) {
                for (final Object obj : proximityMasks) {
                  if (countMaskedPixels(compMask, (Mat) obj, rect) <= 0) {
                    containsAll = false;
                    break;
                  }
                }
              }
              if (containsAll) {
                final Mat bestRoi = best.submat(rect);
                try {
                  bestRoi.setTo(new Scalar(255.0), compMask);
                } finally {
                  bestRoi.release();
                }
                ++kept;
                // This continue skips nothing that matters. It only leaves the body, and the
                // finally block still runs.
                continue;
              }
            }
          }
        } finally {
          overlap.release();
          if (colorRoi != null) {
            colorRoi.release();
          }
          insideRoi.release();
          compMask.release();
          labelRoi.release();
        }
      }
      Core.bitwise_and(inside, best, filled);
      // Row 0 of stats is never treated as a region, so it is left out of the count. The result is
      // clamped at 0.
      labelsCount = Math.max(0, count - 1);
      // cc starts at 1 so that, without color labeling, it reports 0 after the -1 here.
      cc = Math.max(0, cc - 1);
      return new ProximityColorFilterResult(
          best,
          filled,
          labelsCount,
          kept,
          removedArea,
          removedPixels,
          cc,
          removedFragmented,
          removedFragmentedComponents,
          removedFragmentedPixels,
          maxComponentsSeen);
    } catch (final Throwable throwable) {
      // best and filled go into the result on success. q() is called on them only when an
      // exception escapes, while the working mats get q() in every case.
      filled.release();
      best.release();
      throw throwable;
    } finally {
      colorLabels.release();
      centroids.release();
      stats.release();
      labels.release();
    }
  }

  public static BestRegion findBestRegion(
      final Mat paperSafe,
      final Mat predictedSafe,
      final Mat accentSafe,
      final Mat paperBase,
      final Mat lightBase,
      final boolean includePixels) {
    final Mat labels = new Mat();
    final Mat stats = new Mat();
    final Mat centroids = new Mat();
    final Mat bestPaperOnly = Mat.zeros(predictedSafe.rows(), predictedSafe.cols(), CvType.CV_8UC1);
    int candidateCount = 0;
    int bestLabel = -1;
    int bestArea = 0;
    int bestPaperCross = 0;
    int bestAccentCross = 0;
    int bestPredCross = 0;
    int strictAccepted = 0;
    int ambiguousRejected = 0;
    int ambiguousPixels = 0;
    try {
      final int count = Imgproc.connectedComponentsWithStats(paperSafe, labels, stats, centroids);
      for (int i = 1; i < count; ++i) {
        final int x = (int) stats.get(i, 0)[0];
        final int y = (int) stats.get(i, 1)[0];
        final int w = (int) stats.get(i, 2)[0];
        final int h = (int) stats.get(i, 3)[0];
        if (w <= 0 || h <= 0) {
          continue;
        }
        final Rect2 rect = new Rect2(x, y, w, h);
        final Mat labelRoi = labels.submat(rect);
        final Mat comp = new Mat();
        try {
          Core.compare(labelRoi, new Scalar((double) i), comp, 0);
          // Each count is taken against a different mask: paperCross against accentSafe,
          // accentCross against paperBase, and predCross against lightBase.
          final int paperCross = countMaskedPixels(comp, accentSafe, rect);
          final int accentCross = countMaskedPixels(comp, paperBase, rect);
          final int predCross = countMaskedPixels(comp, lightBase, rect);
          // A component becomes a candidate only if it touches all three masks.
          if (paperCross <= 0 || accentCross <= 0 || predCross <= 0) {
            continue;
          }
          ++candidateCount;
          final int totalCross = paperCross + accentCross + predCross;
          // A component is ambiguous when predCross is more than 1.5 times paperCross, or larger
          // than accentCross. The products are taken in long so large counts can't overflow int.
          // For example, with paperCross 10, predCross 16 gives 32 > 30 and is rejected, while
          // predCross 15 gives 30, which is not above 30.
          final boolean ambiguous = predCross * 2L > paperCross * 3L || predCross > accentCross;
          if (ambiguous) {
            ++ambiguousRejected;
            ambiguousPixels += totalCross;
            continue;
          }
          ++strictAccepted;
          // Ranking uses the summed cross counts, not the component's own size. Because the
          // comparison is strict, a tie keeps the earlier label.
          if (totalCross > bestArea) {
            bestArea = totalCross;
            bestLabel = i;
            bestPaperCross = paperCross;
            bestAccentCross = accentCross;
            bestPredCross = predCross;
          }
        } finally {
          comp.release();
          labelRoi.release();
        }
      }
      // bestLabel stays -1 when nothing passes, so bestPaperOnly is returned exactly as it was
      // allocated.
      if (bestLabel > 0) {
        final Mat bestComp = new Mat();
        try {
          Core.compare(labels, new Scalar((double) bestLabel), bestComp, 0);
          Core.bitwise_and(bestComp, predictedSafe, bestPaperOnly);
        } finally {
          bestComp.release();
        }
      }
      return new BestRegion(
          bestPaperOnly,
          Math.max(0, count - 1),
          candidateCount,
          strictAccepted,
          ambiguousRejected,
          ambiguousPixels,
          bestArea,
          bestPaperCross,
          bestAccentCross,
          bestPredCross,
          includePixels ? Core.countNonZero(predictedSafe) : 0,
          includePixels ? Core.countNonZero(bestPaperOnly) : 0);
    } catch (final Throwable throwable) {
      bestPaperOnly.release();
      throw throwable;
    } finally {
      centroids.release();
      stats.release();
      labels.release();
    }
  }

  public static PaperRegionFrame withFittedPath(final PaperRegionFrame frame, final AsyncArrowImpactResult path) {
    final float[] current = frame.quad;
    final List currentCorners = current != null ? toCornerList(current) : null;
    // Without a quad, corners or path, the frame is copied with empty arrays and zero timings. If
    // a path exists, its error is still kept.
    if (!frame.hasQuad || currentCorners == null || path == null) {
      return PaperRegionFrame.copy(
          frame,
          new float[0],
          new float[0],
          new float[0],
          0L,
          0L,
          path != null ? path.error : null,
          1581055);
    }
    final float[] warped = warpPoints(path.warpedRects, currentCorners);
    return PaperRegionFrame.copy(
        frame,
        warped,
        Arrays.copyOf(path.warpedRects, path.warpedRects.length),
        Arrays.copyOf(path.confidences, path.confidences.length),
        path.inferenceMs,
        path.totalMs,
        path.error,
        1581055);
  }

  public static ProximityColorFilterResult analyzeRegionsDefault(
      final int mask,
      final List proximityMasks,
      final Mat edge,
      final Mat inside) {
    // Bit 0x10 turns off the fragmentation limit; otherwise it is 2000 color components. No area
    // limit is applied.
    return analyzeRegions(edge, inside, proximityMasks, null, (mask & 0x10) != 0 ? null : 2000);
  }

  public static BestRegion findBestRegionSimple(
      final Mat paperSafe,
      final Mat predictedSafe,
      final Mat accentSafe,
      final Mat paperBase,
      final boolean includePixels) {
    final Mat labels = new Mat();
    final Mat stats = new Mat();
    final Mat centroids = new Mat();
    final Mat bestPaperOnly = Mat.zeros(paperSafe.rows(), paperSafe.cols(), CvType.CV_8UC1);
    int candidateCount = 0;
    int bestLabel = -1;
    int bestArea = 0;
    int bestPaperCross = 0;
    int bestAccentCross = 0;
    int bestPredCross = 0;
    int strictAccepted = 0;
    int ambiguousRejected = 0;
    int ambiguousPixels = 0;
    try {
      final int count = Imgproc.connectedComponentsWithStats(paperSafe, labels, stats, centroids);
      for (int i = 1; i < count; ++i) {
        final int x = (int) stats.get(i, 0)[0];
        final int y = (int) stats.get(i, 1)[0];
        final int w = (int) stats.get(i, 2)[0];
        final int h = (int) stats.get(i, 3)[0];
        final int area = (int) stats.get(i, 4)[0];
        // This variant also reads column 4 of stats. It uses that value to skip components, to
        // rank them, and to total the ambiguous pixels.
        if (w <= 0 || h <= 0 || area <= 0) {
          continue;
        }
        final Rect2 rect = new Rect2(x, y, w, h);
        final Mat labelRoi = labels.submat(rect);
        final Mat comp = new Mat();
        try {
          Core.compare(labelRoi, new Scalar((double) i), comp, 0);
          final int paperCross = countMaskedPixels(comp, predictedSafe, rect);
          final int accentCross = countMaskedPixels(comp, accentSafe, rect);
          final int predCross = countMaskedPixels(comp, paperBase, rect);
          if (paperCross <= 0 || accentCross <= 0 || predCross <= 0) {
            continue;
          }
          ++candidateCount;
          // This is the same ambiguity rule as in findBestRegion, for example paperCross 10 with
          // predCross 16 is rejected. Here the counts come from predictedSafe, accentSafe and
          // paperBase.
          final boolean ambiguous = predCross * 2L > paperCross * 3L || predCross > accentCross;
          if (ambiguous) {
            ++ambiguousRejected;
            ambiguousPixels += area;
            continue;
          }
          ++strictAccepted;
          if (area > bestArea) {
            bestArea = area;
            bestLabel = i;
            bestPaperCross = paperCross;
            bestAccentCross = accentCross;
            bestPredCross = predCross;
          }
        } finally {
          comp.release();
          labelRoi.release();
        }
      }
      if (bestLabel > 0) {
        Core.compare(labels, new Scalar((double) bestLabel), bestPaperOnly, 0);
      }
      return new BestRegion(
          bestPaperOnly,
          Math.max(0, count - 1),
          candidateCount,
          strictAccepted,
          ambiguousRejected,
          ambiguousPixels,
          bestArea,
          bestPaperCross,
          bestAccentCross,
          bestPredCross,
          includePixels ? Core.countNonZero(paperSafe) : 0,
          includePixels ? Core.countNonZero(bestPaperOnly) : 0);
    } catch (final Throwable throwable) {
      bestPaperOnly.release();
      throw throwable;
    } finally {
      centroids.release();
      stats.release();
      labels.release();
    }
  }

  /**
   * The line is a·x + b·y + c = 0. Candidate points are its hits on the edges x = 0 and x =
   * width-1 and on y = 0 and y = height-1, each kept only inside [0, width) × [0, height).
   */
  public static List clipLineToRect(final Line line, final int width, final int height) {
    final double c = line.coefficientC;
    final double a = line.coefficientA;
    final double b = line.coefficientB;
    final List points = new ArrayList();
    for (final Number number : (List<Number>) (List) Lists.listOf(new Double[] {0.0, (double) (width - 1)})) {
      final double x = number.doubleValue();
      // The 1e-6 check avoids dividing by a near-zero coefficient. A line with b ≈ 0 has no
      // defined y on the vertical edges, and one with a ≈ 0 has no defined x on the horizontal
      // edges.
      if (Math.abs(b) > 1.0E-6) {
        final double y = (-a * x - c) / b;
        if (y >= 0.0 && y < height) {
          points.add(new Point(x, y));
        }
      }
    }
    for (final Number number : (List<Number>) (List) Lists.listOf(new Double[] {0.0, (double) (height - 1)})) {
      final double y = number.doubleValue();
      if (Math.abs(a) > 1.0E-6) {
        final double x = (-b * y - c) / a;
        if (x >= 0.0 && x < width) {
          points.add(new Point(x, y));
        }
      }
    }
    final Set seen = new HashSet();
    final List unique = new ArrayList();
    for (final Object obj : points) {
      final Point point = (Point) obj;
      // A line through a corner is found on two edges, so points are merged on coordinates rounded
      // to 0.1. Math.rint rounds half to even, so 3.25 becomes 3.2.
      final String key =
          String.valueOf(Math.rint(point.x * 10.0) / 10.0) + "," + String.valueOf(Math.rint(point.y * 10.0) / 10.0);
      if (seen.add(key)) {
        unique.add(obj);
      }
    }
    // The list can hold fewer than two points when the line misses the rectangle.
    return IterableUtils.take(2, unique);
  }

  public static LineFit fitRobustLine(
      final List points,
      final List weights,
      final CaliperParams settings) {
    double huber = settings.huberDelta;
    // Fewer than two points gives no line, and every point is returned.
    if (points.size() < 2) {
      return new LineFit(null, points);
    }
    final List baseWeights;
    // Caller weights are used only when there is one per point; otherwise every weight is 1.0.
    if (weights.size() == points.size()) {
      baseWeights = weights;
    } else {
      final int size = points.size();
      baseWeights = new ArrayList(size);
      for (int i = 0; i < size; ++i) {
        baseWeights.add(1.0);
      }
    }
    Line current = fitWeightedLine(points, baseWeights);
    if (current == null) {
      return new LineFit(null, points);
    }
    List inliers = points;
    int iteration = 0;
    // Reweight by residual (Huber-style) and refit a fixed number of times
    while (iteration < 12) {
      final List residuals = new ArrayList(CollectionUtils2.collectionSizeOrDefault(points));
      for (final Object obj : points) {
        final Vec point = (Vec) obj;
        residuals.add(Math.abs(current.coefficientA * point.x + current.coefficientB * point.y + current.coefficientC));
      }
      final List robustWeights = new ArrayList(CollectionUtils2.collectionSizeOrDefault(residuals));
      int index = 0;
      for (final Object obj : residuals) {
        final double residual = Math.abs(((Number) obj).doubleValue());
        // Huber factor: 1 within huberDelta, huberDelta / residual beyond it. For example, delta 2
        // and residual 8 give 0.25. The 1e-6 floor keeps the division finite.
        final double factor = residual <= huber ? 1.0 : huber / Math.max(residual, 1.0E-6);
        robustWeights.add(((Number) baseWeights.get(index)).doubleValue() * factor);
        ++index;
      }
      final Line next = fitWeightedLine(points, robustWeights);
      if (next == null) {
        break;
      }
      inliers = new ArrayList();
      int pointIndex = 0;
      for (final Object obj : points) {
        // Inliers are judged against the line before this refit, within 1.5 × huberDelta.
        if (((Number) residuals.get(pointIndex)).doubleValue() <= 1.5 * huber) {
          inliers.add(obj);
        }
        ++pointIndex;
      }
      current = next;
      ++iteration;
    }
    return new LineFit(current, inliers);
  }

    /**
     * 按"暗到亮为正"的统一语义转换边缘值，同时兼容两种跳变方向。
     */
    public static final double responseStrength(CaliperParams params, double[] edgeValues, int maxAbsIdx) {
        // The sign is flipped for the other direction, so a dark-to-light transition is always
        // positive. maxAbsIdx must be a valid index into edgeValues.
        return params.outsideToInsideDarkToLight ? edgeValues[maxAbsIdx] : -edgeValues[maxAbsIdx];
    }

    /**
     * 将缩放后的输入图像复用到预分配缓冲区，避免逐帧重复分配张量内存。
     * <p>处理步骤：</p>
     * <ol>
     *   <li>校验输入分辨率必须为 640x640</li>
     *   <li>使用预分配 RGB Mat 执行颜色空间转换，避免每帧创建新的转换结果 Mat</li>
     *   <li>将图像数据转换为 float 数组，再填充到预分配的 float 缓冲区</li>
     * </ol>
     *
     * @param scaledMat       已缩放到 640x640 的输入 Mat
     * @param frameBuffers  预分配的输入与转换缓冲区
     */
    public static void fillInputBuffer(Mat scaledMat, FrameBuffers frameBuffers) {
        Mat rgbMat = frameBuffers.inputMat;
        // On a size mismatch the method only logs and returns. None of the buffers are written, so
        // they keep whatever they held before.
        if (scaledMat.cols() != 640 || scaledMat.rows() != 640) {
            Requirements.fail("落点模型输入必须是640x640，当前为" + scaledMat.cols() + "x" + scaledMat.rows());
            return;
        }
        FloatBuffer floatBuffer = frameBuffers.inputFloats;
        Mat floatMat = frameBuffers.outputMat;
        float[] floatData = frameBuffers.inputArray;

        Imgproc.cvtColor(scaledMat, rgbMat, Imgproc.COLOR_BGR2RGB);
        // 复用已分配的 Mat，避免逐帧创建 Mat。
        rgbMat.convertTo(floatMat, ja.a_2.d);
        // 拷贝可能只填充一部分，必须检查返回的字节数。
        int copiedBytes = floatMat.get(0, 0, floatData);
        // Each float is 4 bytes. For example, an array of 1,228,800 floats expects 4,915,200
        // bytes.
        int expectedBytes = floatData.length * Float.BYTES;
        if (copiedBytes != expectedBytes) {
            throw new IllegalStateException(
                    "落点模型RGB数据复制不完整：应有" + expectedBytes + "字节，实际为" + copiedBytes + "字节"
            );
        }
        // 写入预分配的 float 缓冲区，并把底层缓冲区重置到起始位置。
        ((Buffer) floatBuffer).position(0);
        floatBuffer.put(floatData);
        ((Buffer) frameBuffers.inputBuffer).rewind();
    }

    /**
     * 按点权重求加权中心与主方向拟合直线，返回单位化的 ax + by + c = 0 系数。
     */
    public static Line fitWeightedLine(List<Vec> points, List<Double> pointWeights) {
        if (points.size() < 2) {
            return null;
        } else {
            int size = points.size();
            double weightSum = 0.0;
            double centerX = 0.0;
            double centerY = 0.0;
            for (int i = 0; i < size; i++) {
                // Weights below 0.001, including zero or negative ones, are raised to 0.001, so
                // every point still contributes. pointWeights must hold at least as many entries
                // as points.
                double pointWeight = Math.max(pointWeights.get(i), 0.001);
                weightSum += pointWeight;
                centerX += points.get(i).x * pointWeight;
                centerY += points.get(i).y * pointWeight;
            }
            if (weightSum <= 0.0) {
                return null;
            } else {
                centerX /= weightSum;
                centerY /= weightSum;
                double xx = 0.0;
                double xy = 0.0;
                double yy = 0.0;
                int n3 = points.size();
                for (int i = 0; i < n3; i++) {
                    double pointWeight = Math.max(pointWeights.get(i), 0.001);
                    double w = pointWeight / weightSum;
                    double dx = points.get(i).x - centerX;
                    double dy = points.get(i).y - centerY;
                    xx += dx * dx * w;
                    xy += dx * dy * w;
                    yy += dy * dy * w;
                }
                // This is the principal axis angle of the weighted covariance. For points on y =
                // x, xx = yy = xy, so atan2(2xy, 0) = pi/2 and theta = pi/4, which is 45 degrees.
                double theta = 0.5 * Math.atan2(2.0 * xy, xx - yy);
                double v0x = Math.cos(theta);
                double v0y = Math.sin(theta);
                double p1x = centerX + v0x * 100.0;
                double p1y = centerY + v0y * 100.0;
                // (a, b) is the direction rotated by 90 degrees and scaled by 100. Dividing by len
                // makes it a unit normal, so ax + by + c is the signed distance to the line. c is
                // chosen so that the weighted center lies on the line.
                double a = centerY - p1y;
                double b = p1x - centerX;
                double c = centerX * p1y - p1x * centerY;
                double len = Math.hypot(a, b);
                if (len < 1.0E-6) {
                    return new Line(0.0, 0.0, 0.0);
                } else {
                    return new Line(a / len, b / len, c / len);
                }
            }
        }
    }

    /**
     * 用局部对数梯度最大值的抛物线顶点，估计边缘位置的亚像素偏移。
     */
    public static double refineEdgePosition(ArrayList<Double> positions, double[] gradientProfile, int maxAbsIdx) {
        // The step is taken from the first two positions, so positions must be evenly spaced for
        // offset * step to be in the same units. With a single position the step falls back to
        // 1.0.
        double step = positions.size() > 1 ? positions.get(1) - positions.get(0) : 1.0;
        // The first and last samples have no neighbour on both sides, so they return the raw
        // sample position without refinement.
        if (maxAbsIdx <= 0 || maxAbsIdx >= gradientProfile.length - 1) {
            return positions.get(maxAbsIdx);
        } else {
            double gm = Math.abs(gradientProfile[maxAbsIdx - 1]);
            double g0 = Math.abs(gradientProfile[maxAbsIdx]);
            double gp = Math.abs(gradientProfile[maxAbsIdx + 1]);
            double localMax = Math.max(gm, Math.max(g0, gp));
            if (localMax < 1e-6) {
                return positions.get(maxAbsIdx);
            }
            // The 1e-6 term keeps log finite when a neighbour magnitude is zero.
            double lm = Math.log(gm + 1e-6);
            double l0 = Math.log(g0 + 1e-6);
            double lp = Math.log(gp + 1e-6);
            double denom = (lm - 2.0 * l0 + lp);
            if (Math.abs(denom) < 1e-9) {
                return positions.get(maxAbsIdx);
            }
            // This is the vertex of a parabola through (-1, lm), (0, l0) and (1, lp). Fitting it
            // to log magnitudes makes a Gaussian-shaped peak exact. For example, with gradient
            // magnitudes 1, 2 and 1.5: lm=0, l0=0.693 and lp=0.405, so denom is -0.981 and the
            // offset is +0.206, which moves toward the larger neighbour.
            double offset = 0.5 * (lm - lp) / denom;
            offset = a.a_2.l(offset, -0.5, 0.5);
            return positions.get(maxAbsIdx) + offset * step;
        }
    }

    /**
     * 仅在有效像素的包围框（向外扩展一定边距）内处理，框外结果保持为零。
     */
    public static Mat blurWithinBounds(Mat alphaMat, double blurSigma) {
        ja.f_2 validBounds = null;

        if (!alphaMat.empty() && alphaMat.rows() > 0 && alphaMat.cols() > 0) {
            Mat colSumMat = new Mat();
            Mat rowSumMat = new Mat();
            try {
                Core.reduce(alphaMat, colSumMat, 0, Core.REDUCE_MAX);
                Core.reduce(alphaMat, rowSumMat, 1, Core.REDUCE_MAX);
                byte[] colSum = new byte[alphaMat.cols()];
                byte[] rowSum = new byte[alphaMat.rows()];
                colSumMat.get(0, 0, colSum);
                rowSumMat.get(0, 0, rowSum);
                int minX = -1;
                int maxX = -1;
                int minY = -1;
                int maxY = -1;

                for (int i = 0; i < colSum.length; ++i) {
                    if (colSum[i] != 0) {
                        minX = i;
                        break;
                    }
                }
                for (int i = colSum.length - 1; i >= 0; --i) {
                    if (colSum[i] != 0) {
                        maxX = i;
                        break;
                    }
                }
                for (int i = 0; i < rowSum.length; ++i) {
                    if (rowSum[i] != 0) {
                        minY = i;
                        break;
                    }
                }
                for (int i = rowSum.length - 1; i >= 0; --i) {
                    if (rowSum[i] != 0) {
                        maxY = i;
                        break;
                    }
                }
                // All four indices are found only when some entry is nonzero. Otherwise
                // validBounds stays null and the blur step below is skipped.
                if (minX >= 0 && maxX >= minX && minY >= 0 && maxY >= minY) {
                    // Bounds are inclusive. For example, minX=10 and maxX=19 give a width of 10.
                    validBounds = new ja.f_2(minX, minY, maxX - minX + 1, maxY - minY + 1);
                }
            } finally {
                // Both temporary Mats are handled in finally, so this also happens when the calls
                // above throw.
                rowSumMat.release();
                colSumMat.release();
            }
        }
        // 遮罩空或边界无效时直接返回空结果，避免无意义卷积
        Mat blurred = Mat.zeros(alphaMat.rows(), alphaMat.cols(), ja.a_2.a);
        if (!alphaMat.empty() && validBounds != null && validBounds.width > 0 && validBounds.height > 0) {
            // The box is widened so the blur tail outside the valid pixels is kept. For example,
            // sigma 2.3 gives a padding of 5.
            int padding = (int) Math.ceil(blurSigma) + 2;
            // The widened box is clipped to the matrix on every side.
            int x0 = Math.max(0, validBounds.x - padding);
            int y0 = Math.max(0, validBounds.y - padding);
            int x1 = Math.min(alphaMat.cols(), validBounds.x + validBounds.width + padding);
            int y1 = Math.min(alphaMat.rows(), validBounds.y + validBounds.height + padding);
            ja.f_2 roi = new ja.f_2(x0, y0, x1 - x0, y1 - y0);
            Mat alphaRoi = alphaMat.submat(roi);
            Mat alphaF32 = new Mat();
            Mat blurredF32 = new Mat();
            Mat blurredTemp = new Mat();
            Mat blurredRoi = blurred.submat(roi);
            try {
                Core.bitwise_not(alphaRoi, alphaF32);
                Imgproc.distanceTransform(alphaF32, blurredF32, Imgproc.DIST_L2, 0);
                Core.compare(blurredF32, new ja.h_2(blurSigma), blurredTemp, 4);
                blurredTemp.copyTo(blurredRoi);
            } finally {
                blurredRoi.release();
                blurredTemp.release();
                blurredF32.release();
                alphaF32.release();
                alphaRoi.release();
            }
        }
        return blurred;
    }

    /**
     * 将颜色英文主键统一转为中文展示名称。
     */
    public static String localizeColorName(String key) {
        // The hash only narrows the choice, and equals still confirms the key. Unknown keys are
        // returned unchanged. A null key throws NullPointerException.
        int hash = key.hashCode();
        if (hash != -734239628) {
            if (hash != 112785) {
                if (hash == 3027034 && key.equals("blue")) {
                    return "蓝色";
                }
            } else if (key.equals("red")) {
                return "红色";
            }
        } else if (key.equals("yellow")) {
            return "黄色";
        }

        return key;
    }

    /**
     * 从全尺寸图像中心截取最大正方形区域。
     */
    public static Mat centerSquareCrop(Mat mat) {
        int side = Math.min(mat.cols(), mat.rows());
        if (side > 0 && (mat.cols() != side || mat.rows() != side)) {
            // If one side is 1920 and the other 1080, side is 1080 and the offset along the longer
            // side is (1920 - 1080) / 2 = 420. Odd differences round down, so the extra pixel
            // stays on the far edge.
            int xOffset = (mat.cols() - side) / 2;
            int yOffset = (mat.rows() - side) / 2;
            Mat roi = mat.submat(new ja.f_2(xOffset, yOffset, side, side));
            try {
                // The copy owns its data, so the returned Mat stays valid after roi is released
                // below.
                Mat cropped = roi.clone();
                return cropped;
            } finally {
                roi.release();
            }
        } else {
            // When the input is already square, or a side is zero, the same Mat object is returned
            // rather than a copy. The caller must not release it twice.
            return mat;
        }
    }

    /**
     * 按 0 到 1 的比例格式化为百分比字符串。
     */
    public static String formatPercent(double value) {
        // For example, 0.1234 becomes "12.34%".
        return String.format(Locale.US, "%.2f%%", a.a_2.l(value, 0.0, 1.0) * 100);
    }

    /**
     * 将最终拟合方法字段映射为中文说明。
     */
    public static String localizeMethodName(String method) {
        if (s9.h_2.a(method, "legacy-component-mat")) {
            return "逐组件Mat实现";
        } else {
            return s9.h_2.a(method, "component-mat") ? "组件Mat实现" : method;
        }
    }

    /**
     * 计算 y 值跨度与 x 值跨度之比，结果限制在 0 到 1 之间。
     */
    public static double computeFillRatio(List<Double> yVals, List<Double> xPositions) {
        if (yVals.size() < 2 || xPositions.size() < 2) {
            return 0.0;
        }
        Double minX = g9.i_2.b0(xPositions);
        if (minX == null) {
            return 0.0;
        }
        Double maxX = g9.i_2.a0(xPositions);
        if (maxX == null) {
            return 0.0;
        }
        // A zero or near-zero x span returns 0 instead of dividing. For example, a y span of 30
        // over an x span of 100 gives 0.3.
        double xRange = maxX - minX;
        if (xRange <= 1.0E-9) {
            return 0.0;
        }
        Double minY = g9.i_2.b0(yVals);
        if (minY == null) {
            return 0.0;
        }
        Double maxY = g9.i_2.a0(yVals);
        if (maxY == null) {
            return 0.0;
        }
        return a.a_2.l((maxY - minY) / xRange, 0.0, 1.0);
    }

    /**
     * 沿上、右、下、左四个方向各构造一个检测区域，以方向名为键按顺序返回。
     */
    public static LinkedHashMap buildSideRois(Ellipse ellipse) {
        f9.b_2[] pairs = new f9.b_2[4];
        Size axes = ellipse.size;
        // All four boxes use the larger axis, so they share one size. The angles 0, 90, 180 and
        // 270 correspond to top, right, bottom and left.
        double maxAxis = Math.max(axes.width, axes.height);
        LineCaliperRoi top = toRotatedBox(ellipse, 0.0, maxAxis, "top");
        pairs[0] = new f9.b_2("top", top);
        LineCaliperRoi right = toRotatedBox(ellipse, 90.0, maxAxis, "right");
        pairs[1] = new f9.b_2("right", right);
        LineCaliperRoi bottom = toRotatedBox(ellipse, 180.0, maxAxis, "bottom");
        pairs[2] = new f9.b_2("bottom", bottom);
        LineCaliperRoi left = toRotatedBox(ellipse, 270.0, maxAxis, "left");
        pairs[3] = new f9.b_2("left", left);
        return g9.t_2.M(pairs);
    }

    /**
     * 把拟合结果整理为质量摘要，各项比例换算为百分数。
     */
    public static DebugQualityScore buildQualityScore(String label, String description, EllipseFitResult result) {
        return new DebugQualityScore(label, description, result.qualityScore, qualityLevel(result),
                result.dice * 100.0, result.boundaryScore * 100.0, result.supportScore * 100.0);
    }

    /**
     * 按给定数值生成全部取默认值的卡尺参数。
     */
    public static CaliperParams defaultCaliperParams(double value) {
        return CaliperParams.copy(PoseUtils.createDetectorConfig(value, false), 0.0, 524287);
    }

    /**
     * 生成椭圆拟合结果的多行中文报告。
     */
    public static List buildSummaryLines(String label, EllipseFitResult result) {
        Ellipse ellipse = result.ellipse;
        double areaSimilarity = result.dice;
        String ellipseLine;
        if (ellipse == null) {
            ellipseLine = label.concat(" 椭圆：未找到");
        } else {
            Size axes = ellipse.size;
            Point center = ellipse.center;
            // Locale.US keeps the decimal separator a dot regardless of the system locale.
            Locale locale = Locale.US;
            String centerX = String.format(locale, "%.2f", center.x);
            String centerY = String.format(locale, "%.2f", center.y);
            String firstAxis = String.format(locale, "%.2f", axes.width);
            ellipseLine = label + " 椭圆中心=(" + centerX + ", " + centerY + ") / 长短轴=" + firstAxis + "x"
                    + String.format(locale, "%.2f", axes.height) + " / 角度="
                    + String.format(locale, "%.2f", ellipse.angle) + "度";
        }
        // The line order is fixed. The formula text in the second line is descriptive and is not
        // computed from the result.
        String[] lines = new String[11];
        Locale locale = Locale.US;
        String scoreLine = label + " 质量分=" + String.format(locale, "%.1f", result.qualityScore) + "/100 ("
                + qualityLevel(result) + ")";
        String ratioLine = "面积=" + formatPercent(areaSimilarity) + " / 边界=" + formatPercent(result.boundaryScore)
                + " / 支撑=" + formatPercent(result.supportScore) + " (" + result.supportedArcBins + "/72)";
        String boundaryLine = "边界P90=" + String.format(locale, "%.2f", result.boundaryP90Pixels) + "px / 占短半径"
                + formatPercent(result.boundaryP90MinorRadiusRatio);
        String areaLine = label + " 白色面积=" + result.whiteArea + "px / 椭圆面积=" + result.ellipseArea
                + "px / 相交面积=" + result.intersectionArea + "px";
        String coverageLine = "漏覆盖=" + result.missedArea + "px / 多覆盖=" + result.excessArea + "px / 面积差="
                + result.xorArea + "px";
        String overlapLine = "交并比=" + formatPercent(result.iou) + " / 面积相似度=" + formatPercent(areaSimilarity);
        String searchLine = "搜索尺寸=" + result.searchWidth + "x" + result.searchHeight + " / 初始候选="
                + result.initialCandidateCount + " / 评估次数=" + result.evaluationCount + " / 拟合=" + result.elapsedMs + "ms";
        String stageLine = "拟合阶段：缩放=" + result.resizeMs + "ms / 搜索=" + result.searchMs + "ms / 边界评分="
                + result.qualityMs + "ms / 最终指标=" + result.finalMetricsMs + "ms";
        lines[0] = scoreLine;
        lines[1] = "评分公式：面积相似度35% + 外边界P90评分45% + 72段周长支撑20%";
        lines[2] = ratioLine;
        lines[3] = boundaryLine;
        lines[4] = areaLine;
        lines[5] = coverageLine;
        lines[6] = overlapLine;
        lines[7] = ellipseLine;
        lines[8] = searchLine;
        lines[9] = stageLine;
        lines[10] = "最终面积和质量均在06原始分辨率上重新计算";
        return g9.j_2.M(lines);
    }

    /**
     * 两个角度（度）之间的最小夹角。
     */
    public static double angleDifference(double first, double second) {
        // The result is always between 0 and 180. For example, 350 and 10 give a diff of 340, and
        // the result is 20.
        double diff = Math.abs(first - second) % 360.0;
        return Math.min(diff, 360.0 - diff);
    }

    /**
     * 生成拟合总耗时及各阶段耗时的单行说明。
     */
    public static String describeResult(String label, EllipseFitResult result) {
        long fitMs = result.elapsedMs;
        long scaleMs = result.resizeMs;
        long searchMs = result.searchMs;
        long boundaryScoringMs = result.qualityMs;
        long finalMetricsMs = result.finalMetricsMs;
        StringBuilder builder = new StringBuilder();
        builder.append(label);
        builder.append("=");
        builder.append(fitMs);
        builder.append("（缩放=");
        builder.append(scaleMs);
        builder.append(" / 搜索=").append(searchMs).append(" / 边界评分=");
        return builder.append(boundaryScoringMs).append(" / 原分辨率结果=").append(finalMetricsMs).append("）")
                .toString();
    }

    /**
     * 按质量分给出可靠程度等级。
     */
    public static String qualityLevel(EllipseFitResult result) {
        // A missing ellipse outranks any score. The thresholds are inclusive, so exactly 85.0
        // counts as reliable.
        if (result.ellipse == null) {
            return "无结果";
        }
        double score = result.qualityScore;
        if (score >= 85.0) {
            return "可靠";
        }
        if (score >= 70.0) {
            return "可用";
        }
        if (score >= 55.0) {
            return "偏弱";
        }
        return "不可靠";
    }

    /**
     * 累加所有候选的面积。
     */
    public static double sumWeights(List<RingCandidate> candidates) {
        double total = 0.0;
        for (RingCandidate candidate : candidates) {
            // This sums each candidate's area. An empty list gives 0.
            total += candidate.area;
        }
        return total;
    }

    /**
     * 按 x 值范围归一化后，同时存在低（≤0.35）、中（0.25~0.75）、高（≥0.65）三档取值时返回 true。
     */
    public static boolean isPeakedDistribution(List<Double> yVals, List<Double> xPositions) {
        if (yVals.size() < 3 || xPositions.size() < 2) {
            return false;
        }
        Double minX = g9.i_2.b0(xPositions);
        if (minX == null) {
            return false;
        }
        Double maxX = g9.i_2.a0(xPositions);
        if (maxX == null) {
            return false;
        }
        double xRange = maxX - minX;
        if (xRange <= 1.0E-9) {
            return false;
        }
        double fillRatio = computeFillRatio(yVals, xPositions);
        // A distribution whose y span covers less than 60% of the x range is rejected before the
        // band test.
        if (fillRatio < 0.6) {
            return false;
        } else {
            List normalized = new ArrayList(g9.k_2.P(yVals));
            for (double v : yVals) {
                normalized.add(a.a_2.l((v - minX) / xRange, 0.0, 1.0));
            }
            if (!normalized.isEmpty()) {
                // This is true when some value is at most 0.35, some value lies in [0.25, 0.75]
                // and some value is at least 0.65. One value can satisfy two bands, so 0.3 and 0.7
                // together are enough.
                for (Object low : normalized) {
                    if (((Number) low).doubleValue() <= 0.35) {
                        if (normalized.isEmpty()) {
                            return false;
                        }
                        for (Object middle : normalized) {
                            if (0.25 <= ((Number) middle).doubleValue() && ((Number) middle).doubleValue() <= 0.75) {
                                if (normalized.isEmpty()) {
                                    return false;
                                }
                                for (Object high : normalized) {
                                    if (((Number) high).doubleValue() >= 0.65) {
                                        return true;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 按标志位为省略的参数取默认值，构造一张调试图并附上该阶段的耗时。
     */
    public static DebugImage newCandidate(QuadDetector detector, String label, Mat mat, StageRecorder dbg, List detail, Double brightnessMean, List tags, int flags) {
        // Flag bits 8, 0x10, 0x20 and 0x40 each replace one argument with its default. Rendering
        // stays on unless 0x20 is set.
        List detailList = (flags & 8) != 0 ? g9.q_2.o : detail;
        Double brightness = (flags & 0x10) != 0 ? null : brightnessMean;
        boolean render = (flags & 0x20) == 0;
        List tagList = (flags & 0x40) != 0 ? g9.q_2.o : tags;
        DebugTiming timing = dbg.get(label);
        // A stage with no recorded timing reports zero elapsed and zero delta.
        if (timing == null) {
            timing = new DebugTiming(0L, 0L);
        }
        long elapsed = timing.elapsedMs;
        long delta = timing.deltaMs;

        return new DebugImage(label, mat, elapsed, delta, detailList, brightness, render, tagList);
    }

    /**
     * 排序后把与某簇锚点距离小于 60 的候选归入该簇，否则新建一簇。
     */
    public static List clusterNearby(QuadDetector detector, List<RingCandidate> candidates) {
        if (candidates.isEmpty()) {
            return g9.q_2.o;
        } else {
            List<RingCandidate> sorted = g9.i_2.e0(candidates, new ProjectionFn(4));
            ArrayList<List<RingCandidate>> result = new ArrayList();

            for (RingCandidate candidate : sorted) {
                boolean assigned = false;

                for (List<RingCandidate> group : result) {
                    RingCandidate anchor = (RingCandidate) g9.i_2.W(group);
                    // A candidate joins the first existing group whose anchor is strictly closer
                    // than 60. That group is not necessarily the nearest one. A distance of
                    // exactly 60 starts a new group.
                    double distance = Math.hypot(candidate.center.x - anchor.center.x, candidate.center.y - anchor.center.y);
                    if (distance < 60.0) {
                        group.add(candidate);
                        assigned = true;
                        break;
                    }
                }

                if (!assigned) {
                    result.add(g9.j_2.N(new RingCandidate[]{candidate}));
                }
            }

            return result;
        }
    }

    /**
     * 计算输入图的平均灰度值，用于调试速览统计。
     */
    public static double averageBrightness(Mat mat) {
        if (mat.empty()) {
            return 0.0;
        } else {
            double[] avg = Core.mean(mat).val;
            double value;
            if (mat.channels() >= 3) {
                // The coefficients 0.114, 0.587 and 0.299 are the BT.601 luma weights in
                // blue-green-red order. They sum to 1.0, so a uniform mean of 100 stays 100.
                value = 0.114 * avg[0] + 0.587 * avg[1] + 0.299 * avg[2];
            } else {
                value = avg[0];
            }

            return a.a_2.l(value, 0.0, 255.0);
        }
    }

    /**
     * 构造一张调试图，耗时按另一个阶段名查找。
     */
    public static DebugImage newCandidateWithoutList(QuadDetector detector, String label, String timingLabel, Mat mat, StageRecorder dbg, List detail, int flags) {
        List detailList = (flags & 16) != 0 ? g9.q_2.o : detail;
        // Timing is looked up under timingLabel, not under the image label.
        DebugTiming timing = dbg.get(timingLabel);
        if (timing == null) {
            timing = new DebugTiming(0L, 0L);
        }
        long elapsed = timing.elapsedMs;
        long delta = timing.deltaMs;

        return new DebugImage(label, mat, elapsed, delta, detailList, false, g9.q_2.o, 32);
    }

    /**
     * The independent tangent search per side: candidates, selected normal angle, score and
     * threshold, then the conflict adjustments.
     */
    public static List describeConfig(QuadDebug debug) {
        ArrayList lines = new ArrayList();
        for (String side : new String[]{"top", "right", "bottom", "left"}) {
            Object angle = debug.bestTangentAngleDegByEdge.get(side);
            Object score = debug.independentTangentScoreByEdge.get(side);
            Object threshold = debug.thresholdUsedByEdge.get(side);
            lines.add(localizeSide(side) + "\uff1a\u5019\u9009=" + debug.independentTangentCandidateCountByEdge.get(side)
                    + " / \u5207\u7ebf\u6cd5\u5411="
                    + (angle != null ? String.format(Locale.US, "%.0f\u5ea6", ((Number) angle).doubleValue()) : "\u65e0")
                    + " / \u8bc4\u5206=" + (score != null ? String.format(Locale.US, "%.1f", ((Number) score).doubleValue()) : "\u65e0")
                    + " / \u9608\u503c=" + (threshold != null ? String.format(Locale.US, "%.2f", ((Number) threshold).doubleValue()) : "\u65e0"));
        }
        lines.add("\u76f8\u90bb\u89d2\u5ea6\u8c03\u6574=" + debug.independentTangentConflictAdjustmentCount
                + " / \u672a\u89e3\u51b3\u7ea6\u675f=" + (debug.independentTangentConstraintFailure != null ? debug.independentTangentConstraintFailure : "\u65e0"));
        return lines;
    }

    /**
     * Readable text for a quad diagnostic code (the part before ':'); unknown codes come back as
     * they are and a missing one as "无".
     */
    public static String errorMessage(String reason) {
        if (reason == null) {
            return "\u65e0";
        }
        String code = StringSearch.substringBefore(reason, ':');
        switch (code) {
            case "minimum_interior_angle":
                return "\u6700\u5c0f\u5185\u89d2\u4e0d\u5927\u4e8e65\u5ea6";
            case "missing_edge_candidate":
                return "\u7f3a\u5c11\u7eb8\u8fb9\u5019\u9009";
            case "adjacent_angle_conflict":
                return "\u76f8\u90bb\u8fb9\u89d2\u5ea6\u51b2\u7a81";
            case "missing_fitted_line":
                return "\u7f3a\u5c11\u62df\u5408\u7ebf";
            case "line_intersection_failed":
                return "\u62df\u5408\u7ebf\u4ea4\u70b9\u8ba1\u7b97\u5931\u8d25";
            case "non_convex_quad":
                return "\u56db\u8fb9\u5f62\u4e0d\u662f\u51f8\u56db\u8fb9\u5f62";
            case "invalid_interior_angle":
                return "\u56db\u8fb9\u5f62\u5185\u89d2\u65e0\u6548";
            default:
                return code.startsWith("target_containment_below_")
                        ? "\u4e09\u8272\u76ee\u6807\u5305\u542b\u7387\u504f\u4f4e\uff08\u4ec5\u4f9b\u8bca\u65ad\uff0c\u4e0d\u963b\u6b62\u8bc6\u522b\uff09"
                        : reason;
        }
    }
    /**
     * Builds the seven report lines for a quad that failed validation, always in the same order.
     * Coverage is reported as a statistic only, and the minimum angle is shown against the fixed
     * 65-degree requirement.
     */
    public final List describeFailure(QuadDebug debug) {
        List list = Lists.of(new String[]{"top", "right", "bottom", "left"});
        String s2 = "失败原因=".concat(errorMessage(debug.quadDiagnosticReason));
        String s4 = "各边候选数：".concat(IterableUtils.join(list, " / ", null, null, new DetectorFunctions(this, debug, 5), 30));
        int size = debug.bestTangentAngleDegByEdge.size();
        List list1 = debug.fittedLines;
        // number of sides that got a fitted line
        int lineCount = 0;
        if (list1 == null || !list1.isEmpty()) {
            Iterator iterator = list1.iterator();
            while (iterator.hasNext()) {
                // Counts the non-null fitted lines; the `< 0` test catches int overflow of the
                // counter before the count is used.
                if (iterator.next() != null && ++lineCount < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
        }
        String s5 = FieldHashes.concat("入选边=", size, "/4 / 拟合线=", lineCount, "/4");
        String s6 = "未解决角度约束=".concat(describeReason(debug.independentTangentConstraintFailure));
        Number coverage = debug.finalQuadTargetContainmentRatio;
        String s7 = "未评估";
        String s8;
        if (coverage != null) {
            // The fraction is shown as a percent, so 0.4567 becomes "45.67%". Locale.US keeps the
            // decimal point a dot.
            s8 = String.format(Locale.US, "%.2f%%", Arrays.copyOf(new Object[]{coverage.doubleValue() * 100.0d}, 1));
        } else {
            s8 = "未评估";
        }
        String s10 = BuilderUtil.concat("目标包含率=", s8, " / 仅统计，不作为通过条件");
        Number minAngle = debug.minimumInteriorAngleDeg;
        if (minAngle != null) {
            s7 = String.format(Locale.US, "%.2f度", Arrays.copyOf(new Object[]{minAngle.doubleValue()}, 1));
        }
        String[] lines = new String[7];
        lines[0] = "最终四边形未通过校验";
        String s11 = "最小内角=" + s7 + " / 要求大于"
                + String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(65.0d)}, 1)) + "度";
        lines[1] = s2;
        lines[2] = s4;
        lines[3] = s5;
        lines[4] = s6;
        lines[5] = s10;
        lines[6] = s11;
        return Lists.of(lines);
    }

    /**
     * Any of the three flags sends the bytes to detectRings and returns its map, so the path below
     * runs only when all three are false.
     */
    public final LinkedHashMap detect(byte[] bArr, boolean z, boolean z2, boolean z3) {
        LinkedHashMap linkedHashMapDetectRings;
        if (z || z2 || z3) {
            linkedHashMapDetectRings = detectRings(bArr, selectRingMode(z2, z3));
            return linkedHashMapDetectRings;
        }
        CapturedFrame.ensureInitialized();
        Mat matDecodeImage = decodeImage(bArr);
        Mat matApplyExifOrientation = applyExifOrientation(matDecodeImage, bArr);
        // q() is called on the previous Mat only when orientation returned a different object, so
        // the Mat passed on is never the one q() is called on.
        if (matApplyExifOrientation != matDecodeImage) {
            matDecodeImage.release();
        }
        Mat matCenterSquareCrop = centerSquareCrop(matApplyExifOrientation);
        // Same rule as above, applied to the crop step.
        if (matCenterSquareCrop != matApplyExifOrientation) {
            matApplyExifOrientation.release();
        }
        double dAverageBrightness = averageBrightness(matCenterSquareCrop);
        Mat mat = wrapGray(matCenterSquareCrop, null).image;
        matCenterSquareCrop.release();
        StageRecorder stageRecorder = new StageRecorder(2);
        stageRecorder.start();
        RingSegmentation ringSegmentationSegmentFrame = segmentFrame(this, mat, stageRecorder, null, false, 250);
        Mat mat2 = ringSegmentationSegmentFrame.combinedMask;
        List<RingCandidate> list = (List<RingCandidate>) ringSegmentationSegmentFrame.candidates;
        RobustCenter robustCenterEstimateCircle = estimateRingCircle(list, z);
        // With no circle, or a radius of zero or less, the result has confidence 0.0, the
        // "android-opencv-none" method and the raw candidate count.
        if (robustCenterEstimateCircle == null || robustCenterEstimateCircle.outerRadius <= 0.0d) {
            Mat matClone = mat.clone();
            ArrayList<DebugImage> arrayListBuildDebugImages = buildDebugImages(mat, ringSegmentationSegmentFrame, null, null, null, null, stageRecorder, dAverageBrightness, null);
            return buildResultMap(this, matClone,
                    z ? "未识别到半环同款的蓝/红/黄色主簇，无法生成全环外层半径 / 黄色V下限=70"
                    : "未识别到足够的蓝/红/黄色靶环 / 黄色V下限=70",
                    list.size(), 0.0d, "android-opencv-none", null, null, arrayListBuildDebugImages, null, null, 3840);
        }
        Vec vec = robustCenterEstimateCircle.center;
        double d = robustCenterEstimateCircle.outerRadius;
        double outerRadius;
        // full-ring mode scores the cluster against the half-ring radius
        if (z) {
            outerRadius = d;
            // The cluster is scored against the radius divided by 1.66, so an outer radius of 166
            // is scored as 100; outerRadius keeps the undivided value for the overlay.
            d /= 1.66d;
        } else {
            outerRadius = d;
        }
        NestingScore nestingScoreScoreRingQuality = scoreRingQuality(list, vec, d);
        List<RingCandidate> list2 = nestingScoreScoreRingQuality.cluster;
        Mat clusterMask = Mat.zeros(mat.rows(), mat.cols(), CvType.CV_8UC1);
        for (RingCandidate ringCandidate : list2) {
            // The radius is the candidate radius times 1.06, rounded and at least 1: radius 50
            // gives 53, radius 0.3 gives 1.
            Imgproc.circle(clusterMask, new Point(Math.rint(ringCandidate.center.x), Math.rint(ringCandidate.center.y)), Math.max((int) Math.rint(ringCandidate.radius * 1.06d), 1), new Scalar(255.0d), -1);
        }
        Mat matClone2 = new Mat();
        Core.bitwise_and(mat2, clusterMask, matClone2);
        RingClusterDebug ringClusterDebugRenderOverlay;
        try {
            ringClusterDebugRenderOverlay = renderOverlay(mat, mat2, matClone2, list, list2, vec, outerRadius, nestingScoreScoreRingQuality.score);
        } finally {
            clusterMask.release();
            matClone2.release();
            stageRecorder.mark("05b_dominant_ring_cluster");
        }
        double fitRadius = robustCenterEstimateCircle.outerRadius;
        EdgeDetection quadResultFitQuad = fitQuad(this, mat, mat2, vec, fitRadius, PoseUtils.createDetectorConfig(fitRadius, z), stageRecorder, false, 352);
        QuadDebug debug = quadResultFitQuad.debug;
        List<Vec> quad = quadResultFitQuad.quad;
        double d2 = robustCenterEstimateCircle.outerRadius;
        // Uses the same 1.66 divisor rule as the cluster scoring above.
        double dScore = scoreRingQuality(list, vec, z ? d2 / 1.66d : d2).score;
        // The candidate count saturates at three, so 2 candidates give 0.667 and 5 give 1.0.
        double dMin = Math.min(list.size() / 3.0d, 1.0d);
        ArrayList arrayList = new ArrayList(CollectionUtils2.sizeHint(list));
        Iterator<RingCandidate> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().color);
        }
        // Weights are 0.3 ring score, 0.25 distinct colours out of three, 0.25 candidate count and
        // 0.2 for a found quad, clamped to [0, 1]. For example, score 0.8 with two colours, four
        // candidates and a quad gives 0.24 + 0.167 + 0.25 + 0.2 = 0.857.
        double confidence = MathUtils.clamp((dScore * 0.3d) + ((Math.min(IterableUtils.toSet(arrayList).size() / 3.0d, 1.0d) * 0.25d) + (dMin * 0.25d)) + (quad != null ? 0.2d : 0.0d), 0.0d, 1.0d);
        Mat matWarpPolygonToSquare = null;
        if (quad != null) {
            // The 600-pixel warp and its "10_warped" mark exist only when a quad was found;
            // otherwise null is passed on.
            matWarpPolygonToSquare = warpPolygonToSquare(600, quad, mat, null);
            stageRecorder.mark("10_warped");
        }
        QuadDebug debug2 = quadResultFitQuad.debug;
        List<Vec> list3 = quadResultFitQuad.quad;
        ArrayList<DebugImage> arrayListBuildDebugImages2 = buildDebugImages(mat, ringSegmentationSegmentFrame, ringClusterDebugRenderOverlay, debug2, list3, matWarpPolygonToSquare, stageRecorder, dAverageBrightness, null);
        Object next = null;
        // The first debug image with this exact name wins.
        Iterator<DebugImage> it2 = arrayListBuildDebugImages2.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            Object next2 = it2.next();
            if (Strings.areEqual(((DebugImage) next2).name, "08_caliper_edges_and_lines")) {
                next = next2;
                break;
            }
        }
        DebugImage debugImage = (DebugImage) next;
        Mat matClone3;
        // draw the caliper overlay only when no debug stage already provides it
        if (debugImage == null || (matClone3 = debugImage.image) == null) {
            matClone3 = mat.clone();
            int rows = matClone3.rows();
            int cols = matClone3.cols();
            Map map = debug.initialEdgeSegments;
            Map map2 = debug.initialEdgeSegments;
            // Initial edge segments are drawn when present; otherwise the initial quad, if any, is
            // outlined in grey.
            if (!map.isEmpty()) {
                drawPairLinesDefault(this, matClone3, map2, 2);
            } else {
                List<Vec> list4 = debug.initQuad;
                if (list4 != null) {
                    Imgproc.polylines(matClone3, Closeables.listOf(toPolygon(list4)), true, new Scalar(180.0d, 180.0d, 180.0d), 2);
                }
            }
            Map sideColors = MapBuilder.mapOf(new KeyValue[]{
                    new KeyValue("top", new Scalar(255.0d, 128.0d, 0.0d)),
                    new KeyValue("right", new Scalar(0.0d, 200.0d, 255.0d)),
                    new KeyValue("bottom", new Scalar(255.0d, 0.0d, 255.0d)),
                    new KeyValue("left", new Scalar(0.0d, 255.0d, 128.0d))});
            for (Map.Entry entry : (Set<Map.Entry>) debug.caliperRois.entrySet()) {
                String key = (String) entry.getKey();
                List rois = (List) entry.getValue();
                Scalar scalar = (Scalar) sideColors.get(key);
                // Side keys outside the four named sides fall back to grey.
                if (scalar == null) {
                    scalar = new Scalar(180.0d, 180.0d, 180.0d);
                }
                List list5 = (List) debug.caliperDetected.get(key);
                // Without detection flags for a side, every ROI of that side is treated as
                // detected and drawn at full colour.
                if (list5 == null) {
                    ArrayList arrayList3 = new ArrayList(rois.size());
                    for (int iSize = rois.size(); iSize > 0; iSize--) {
                        arrayList3.add(Boolean.TRUE);
                    }
                    list5 = arrayList3;
                }
                int size2 = rois.size();
                for (int i = 0; i < size2; i++) {
                    Scalar roiColor;
                    // ROIs beyond the end of the flag list are dimmed like undetected ones.
                    if (i < list5.size() && (Boolean) list5.get(i)) {
                        roiColor = scalar;
                    } else {
                        // dim the ROIs whose caliper found no edge
                        roiColor = new Scalar(scalar.val[0] * 0.45d, scalar.val[1] * 0.45d, scalar.val[2] * 0.45d);
                    }
                    Imgproc.polylines(matClone3, Closeables.listOf(toPolygon((List) rois.get(i))), true, roiColor, 1);
                }
            }
            drawPointGroups(matClone3, debug);
            for (Map.Entry entry2 : (Set<Map.Entry>) debug.caliperPoints.entrySet()) {
                String key2 = (String) entry2.getKey();
                List points = (List) entry2.getValue();
                Scalar scalar2 = (Scalar) sideColors.get(key2);
                if (scalar2 == null) {
                    scalar2 = new Scalar(200.0d, 200.0d, 200.0d);
                }
                for (Vec point : (List<Vec>) points) {
                    Imgproc.circle(matClone3, point.toPoint(), 2, scalar2, -1);
                }
            }
            for (Map.Entry entry3 : (Set<Map.Entry>) debug.inlierPoints.entrySet()) {
                String key3 = (String) entry3.getKey();
                List inliers = (List) entry3.getValue();
                Scalar scalar3 = (Scalar) sideColors.get(key3);
                if (scalar3 == null) {
                    scalar3 = new Scalar(255.0d, 255.0d, 255.0d);
                }
                for (Vec point : (List<Vec>) inliers) {
                    Imgproc.circle(matClone3, point.toPoint(), 4, scalar3, 1);
                }
            }
            for (Line line : (List<Line>) debug.fittedLines) {
                if (line != null) {
                    List listClipLineToRect = clipLineToRect(line, cols, rows);
                    // Lines that yield fewer than two clip points are not drawn.
                    if (listClipLineToRect.size() >= 2) {
                        Imgproc.line(matClone3, (Point) listClipLineToRect.get(0), (Point) listClipLineToRect.get(1), new Scalar(0.0d, 255.0d, 255.0d));
                    }
                }
            }
            List<Vec> displayQuad;
            if (map2.isEmpty() && !debug.fittedLines.isEmpty()) {
                // corners are rebuilt from the fitted lines only when every side has one
                List<Line> list6 = debug.fittedLines;
                boolean hasMissingLine = false;
                if (list6 == null || !list6.isEmpty()) {
                    Iterator<Line> it5 = list6.iterator();
                    while (it5.hasNext()) {
                        if (it5.next() == null) {
                            hasMissingLine = true;
                            break;
                        }
                    }
                }
                // A single missing side line makes the overlay fall back to the fitted quad, which
                // may itself be null.
                displayQuad = hasMissingLine ? quad : computeCorners(IterableUtils.toArrayList(debug.fittedLines));
            } else {
                displayQuad = quad;
            }
            if (displayQuad != null) {
                Imgproc.polylines(matClone3, Closeables.listOf(toPolygon(displayQuad)), true, new Scalar(0.0d, 255.0d, 0.0d), 2);
                int size3 = displayQuad.size();
                for (int i3 = 0; i3 < size3; i3++) {
                    Vec vec2 = displayQuad.get(i3);
                    Imgproc.circle(matClone3, vec2.toPoint(), 6, new Scalar(0.0d, 0.0d, 255.0d), -1);
                    // Labels give each corner's index in displayQuad, offset 4 px right and down
                    // from the corner.
                    putLabel(matClone3, String.valueOf(i3), vec2.x + 4.0d, vec2.y + 4.0d, new Scalar(255.0d, 255.0d, 255.0d), 0.5d, 1);
                }
            }
        }
        return buildResultMap(this, matClone3,
                (quad == null ? "原生图像算法已完成，但纸边卡尺未生成最终四边形" : "原生图像算法已完成：07初始框 + 08卡尺 + 09最终框") + " / 黄色V下限=70",
                list.size(), confidence,
                quad == null ? "android-opencv-none" : z ? "android-opencv-full-ring-caliper" : "android-opencv-caliper",
                debug.bestAngleDeg, debug.bestScore, arrayListBuildDebugImages2, null, null, 3840);
    }

    public final AsyncArrowImpactResult buildInputTensor(Mat mat) {
        CapturedFrame.ensureInitialized();
        // Only 640x640 three-channel input is accepted, as the error message states for BGR. Any
        // other shape reports an error and returns null.
        if (mat.cols() != 640 || mat.rows() != 640 || mat.channels() != 3) {
            Requirements.fail("落点模型输入必须是640x640的BGR图像");
            return null;
        }
        ArrowImpactYoloResult arrowImpactYoloResult = detect(mat);
        List<ArrowImpactDetection> list = arrowImpactYoloResult.getDetections();
        int size = list.size() * 4;
        // four box coordinates per detection
        float[] fArr = new float[size];
        // Detection k fills indices 4k to 4k+3 as left, top, right, bottom, so i = 6 is the right
        // edge of detection 1.
        for (int i = 0; i < size; i++) {
            ArrowImpactDetection arrowImpactDetection = list.get(i / 4);
            int i2 = i % 4;
            fArr[i] = (float) (i2 != 0 ? i2 != 1 ? i2 != 2 ? arrowImpactDetection.bottom : arrowImpactDetection.right : arrowImpactDetection.top : arrowImpactDetection.left);
        }
        int size2 = list.size();
        float[] fArr2 = new float[size2];
        // Confidences run parallel to the boxes: entry k belongs to the box at 4k.
        for (int i3 = 0; i3 < size2; i3++) {
            fArr2[i3] = (float) list.get(i3).confidence;
        }
        return new AsyncArrowImpactResult(fArr, fArr2, arrowImpactYoloResult.inferenceMs, arrowImpactYoloResult.totalMs, arrowImpactYoloResult.errorMessage);
    }
    // Scans still photos and realtime YUV camera frames for the target quad and builds their result maps.

    /**
     * Returns the result map, or null after logging when the bytes are empty, too large, or can't
     * be decoded. callback is checked for cancellation between stages.
     */
    public final Map scanPhoto(byte[] imageBytes, boolean primaryRingOption, boolean secondaryRingOption, EventCallback callback) {
        long startTime = System.nanoTime();
        NativeTimings timings = new NativeTimings();
        callback.invoke();
        CapturedFrame.prepare();
        long decodeStart = System.nanoTime();
        // Empty input and anything over 41943040 bytes (40 MiB) are rejected before any decoding.
        if (imageBytes.length != 0 && (long) imageBytes.length <= 41943040L) {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // This pass reads only the header. If the header can't be read, the sizes are not
            // positive and the image is rejected below.
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, boundsOptions);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            int outWidth = boundsOptions.outWidth;
            int outHeight = boundsOptions.outHeight;
            if (outWidth > 0 && outHeight > 0) {
                int sampleSize = 1;

                // Double the sample size until the decoded bitmap fits the size limits.
                while (true) {
                    // The sizes are rounded up, so the limits hold even when the decoder rounds
                    // up. For example, 6000x4000 fails at sample size 1 (6000 > 3000) and passes
                    // at 2 (3000x2000 = 6,000,000 pixels).
                    long divisor = (long) sampleSize;
                    long sampledWidth = ((long) outWidth + divisor - 1L) / divisor;
                    long sampledHeight = ((long) outHeight + divisor - 1L) / divisor;
                    if (sampledWidth <= 3000L && sampledHeight <= 3000L && sampledWidth * sampledHeight <= 8000000L) {
                        decodeOptions.inSampleSize = sampleSize;
                        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, decodeOptions);
                        if (bitmap != null) {
                            Mat rgba = new Mat();
                            Mat bgr = new Mat();
                            int sourceWidth;
                            int sourceHeight;

                            try {
                                Utils.bitmapToMat(bitmap, rgba);
                                Imgproc.cvtColor(rgba, bgr, 3);
                                // These are the header sizes from the bounds pass, before sampling
                                // and orientation, so the reported source size stays at full
                                // resolution.
                                sourceWidth = boundsOptions.outWidth;
                                sourceHeight = boundsOptions.outHeight;
                            } catch (Throwable e) {
                                bgr.release();
                                throw e;
                            } finally {
                                rgba.release();
                                bitmap.recycle();
                            }

                            timings.decodeMs = elapsedMs(decodeStart);
                            long orientationStart = System.nanoTime();
                            Mat oriented;
                            try {
                                callback.invoke();
                                oriented = applyExifOrientation(bgr, imageBytes);
                            } catch (Throwable e) {
                                bgr.release();
                                throw e;
                            }
                            // applyExifOrientation may return bgr itself. In that case bgr must
                            // not go to q here, because it is still in use as oriented.
                            if (oriented != bgr) {
                                bgr.release();
                            }

                            // EXIF orientations 5 to 8 swap the reported width and height.
                            List rotatedOrientations = Lists.of(new Integer[]{5, 6, 7, 8});
                            int orientation = 1;
                            try {
                                ExifReader exifReader = new ExifReader(new ByteArrayInputStream(imageBytes));
                                orientation = exifReader.getAttributeInt("Orientation", 1);
                            } catch (Exception ignored) {
                            }

                            boolean swapsAxes = rotatedOrientations.contains(orientation);
                            // For example, a 4000x3000 photo with orientation 6 is reported as
                            // 3000x4000. A missing or unreadable tag leaves orientation 1 and no
                            // swap.
                            int reportedWidth = swapsAxes ? sourceHeight : sourceWidth;
                            int reportedHeight = swapsAxes ? sourceWidth : sourceHeight;
                            Mat cropped;
                            try {
                                cropped = centerSquareCrop(oriented);
                            } catch (Throwable e) {
                                oriented.release();
                                throw e;
                            }
                            // centerSquareCrop may return its input unchanged, so oriented goes to
                            // q only when it is a separate Mat.
                            if (cropped != oriented) {
                                oriented.release();
                            }

                            timings.orientationCropMs = elapsedMs(orientationStart);

                            try {
                                callback.invoke();
                                PaperRegionFrame frame = detectQuad(this, cropped, false, selectRingMode(primaryRingOption, secondaryRingOption), timings, false, null, callback, 192);
                                float[] quad = frame.quad;
                                callback.invoke();
                                long encodeStart = System.nanoTime();
                                byte[] encodedImage = encodeResized(this, cropped);
                                byte[] rectifiedImage = null;
                                if (quad != null) {
                                    callback.invoke();
                                    ArrayList corners = toCornerList(quad);
                                    if (corners != null) {
                                        // The warp runs only when the quad converts to a corner
                                        // list. Otherwise rectifiedImageBytes stays null.
                                        Mat warped = warpPolygonToSquare(640, corners, cropped, null);

                                        try {
                                            rectifiedImage = encodeJpeg(warped);
                                        } finally {
                                            warped.release();
                                        }
                                    }
                                }

                                timings.encodeMs = elapsedMs(encodeStart);
                                timings.nativeTotalMs = elapsedMs(startTime);
                                callback.invoke();
                                // An empty array replaces a null quad so the map always holds an
                                // array. hasQuad tells callers whether a quad exists.
                                float[] quadValues = quad == null ? new float[0] : quad;
                                // The array length must match the highest index filled below.
                                Pair[] entries = new Pair[24];
                                entries[0] = new Pair("imageBytes", encodedImage);
                                entries[1] = new Pair("originalImageBytes", imageBytes);
                                entries[2] = new Pair("rectifiedImageBytes", rectifiedImage);
                                entries[3] = new Pair("width", cropped.cols());
                                entries[4] = new Pair("height", cropped.rows());
                                entries[5] = new Pair("sourceWidth", reportedWidth);
                                entries[6] = new Pair("sourceHeight", reportedHeight);
                                entries[7] = new Pair("status", frame.status);
                                entries[8] = new Pair("ringCount", frame.ringCount);
                                entries[9] = new Pair("hasQuad", frame.hasQuad);
                                entries[10] = new Pair("quad", quadValues);
                                entries[11] = new Pair("outerEllipse", frame.outerEllipse);
                                entries[12] = new Pair("bestAngleDeg", frame.bestAngleDeg);
                                entries[13] = new Pair("bestScore", frame.bestScore);
                                entries[14] = new Pair("impactSourcePoints", frame.impactPoints);
                                entries[15] = new Pair("impactWarpedRects", frame.impactWarpedRects);
                                entries[16] = new Pair("impactConfidences", frame.impactConfidences);
                                entries[17] = new Pair("impactInferenceMs", frame.impactInferenceMs);
                                entries[18] = new Pair("impactTotalMs", frame.impactTotalMs);
                                entries[19] = new Pair("impactError", frame.impactError);
                                entries[20] = new Pair("quadRejectionReason", frame.quadRejectionReason);
                                entries[21] = new Pair("minimumQuadInteriorAngleDeg", frame.minimumQuadInteriorAngleDeg);
                                entries[22] = new Pair("timings", timings.toMap());
                                entries[23] = new Pair("method", "android-opencv-" + selectRingMode(primaryRingOption, secondaryRingOption).key + "-test4-formal");
                                return MapBuilder.of(entries);
                            } finally {
                                // cropped goes to q on every exit from this block, including
                                // cancellation and exceptions.
                                cropped.release();
                            }
                        }

                        // When the decoder returns null, the method gives up instead of trying a
                        // larger sample size.
                        Requirements.fail("Cannot decode image");
                        return null;
                    }

                    // Doubling always reaches the limits, because the sampled sizes shrink on
                    // every pass.
                    sampleSize *= 2;
                }
            }

            Requirements.fail("Image dimensions are invalid");
        } else {
            Requirements.fail("Photo is empty or too large; choose a smaller image");
        }

        return null;
    }

    /**
     * Invalid sizes, strides or rotation throw IllegalArgumentException instead of returning null.
     */
    public final Map scanRealtimeFrame(int width, int height, int rotationDegrees, byte[] yPlane, int yRowStride, int yPixelStride,
            byte[] uPlane, int uRowStride, int uPixelStride, byte[] vPlane, int vRowStride, int vPixelStride,
            boolean primaryRingOption, boolean secondaryRingOption) {
        // The buffers are reused across calls, so frames on one detector are processed one at a
        // time.
        synchronized (this) {
            CapturedFrame.prepare();
            // Odd sizes are rejected because chroma is taken at half resolution in both axes and
            // the buffer size assumes exact halves.
            if (width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) {
                throw new IllegalArgumentException("Full-ring realtime YUV dimensions must be positive and even");
            }
            if (yRowStride <= 0 || yPixelStride <= 0) {
                throw new IllegalArgumentException("Invalid Y plane strides");
            }
            if (uRowStride <= 0 || uPixelStride <= 0) {
                throw new IllegalArgumentException("Invalid U plane strides");
            }
            if (vRowStride <= 0 || vPixelStride <= 0) {
                throw new IllegalArgumentException("Invalid V plane strides");
            }
            // Folds any multiple of 360 into 0..359, so -90 becomes 270 and 450 becomes 90. Only
            // right angles survive the check below.
            int normalizedRotation = (rotationDegrees % 360 + 360) % 360;
            if (normalizedRotation != 0 && normalizedRotation != 90 && normalizedRotation != 180 && normalizedRotation != 270) {
                throw new IllegalArgumentException("Unsupported camera frame rotation: " + rotationDegrees);
            }

            ColorSegmentationWorkspace buffers = (ColorSegmentationWorkspace) this.logger.get();
            int lumaSize = width * height;
            int chromaWidth = width / 2;
            int chromaHeight = height / 2;
            // NV21 needs width*height luma bytes plus half as many chroma bytes. For example,
            // 1920x1080 gives 2,073,600 + 1,036,800 = 3,110,400 bytes. The buffer is reallocated
            // only when that size changes.
            int bufferSize = chromaWidth * chromaHeight * 2 + lumaSize;
            if (buffers.rgbaBuffer.length != bufferSize) {
                buffers.rgbaBuffer = new byte[bufferSize];
            }
            checkPlaneLength(yPlane, yRowStride, yPixelStride, width, height, "Y");
            checkPlaneLength(uPlane, uRowStride, uPixelStride, chromaWidth, chromaHeight, "U");
            checkPlaneLength(vPlane, vRowStride, vPixelStride, chromaWidth, chromaHeight, "V");

            // Pack the planes as NV21: the full Y plane, then interleaved V and U samples.
            int lumaIndex = 0;
            for (int row = 0; row < height; row++) {
                int rowOffset = row * yRowStride;
                for (int col = 0; col < width; col++) {
                    // Indexing by pixel stride and row stride skips row padding and interleaved
                    // neighbours. A U or V plane with pixel stride 2 yields every second byte.
                    buffers.rgbaBuffer[lumaIndex] = yPlane[col * yPixelStride + rowOffset];
                    lumaIndex++;
                }
            }
            int chromaIndex = lumaSize;
            for (int row = 0; row < chromaHeight; row++) {
                int uRowOffset = row * uRowStride;
                int vRowOffset = row * vRowStride;
                for (int col = 0; col < chromaWidth; col++) {
                    byte[] nv21 = buffers.rgbaBuffer;
                    // NV21 stores V before U in each chroma pair, so swapping these two lines
                    // swaps the colour channels.
                    nv21[chromaIndex] = vPlane[col * vPixelStride + vRowOffset];
                    nv21[chromaIndex + 1] = uPlane[col * uPixelStride + uRowOffset];
                    chromaIndex += 2;
                }
            }

            // The row count height + height/2 matches the NV21 layout: 1080 luma rows plus 540
            // chroma rows give 1620 single-byte rows.
            buffers.input.create(height / 2 + height, width, MatTypes.SINGLE_CHANNEL_BYTES);
            buffers.input.put(0, 0, buffers.rgbaBuffer);
            Imgproc.cvtColor(buffers.input, buffers.converted, 93);
            if (buffers.converted.empty()) {
                throw new IllegalStateException("Cannot convert full-ring YUV frame to BGR");
            }

            Mat rotated;
            if (normalizedRotation == 90) {
                rotated = buffers.dilated;
                Core.rotate(buffers.converted, rotated, 0);
            } else if (normalizedRotation == 180) {
                rotated = buffers.dilated;
                Core.rotate(buffers.converted, rotated, 1);
            } else if (normalizedRotation == 270) {
                rotated = buffers.dilated;
                Core.rotate(buffers.converted, rotated, 2);
            } else {
                // At rotation 0 the converted frame is used directly, with no extra copy.
                rotated = buffers.converted;
            }

            // Crops the centred square on the shorter edge. For example, 1920x1080 rotated by 90
            // is 1080 wide and 1920 tall, giving side 1080, left 0 and top 420.
            int side = Math.min(rotated.cols(), rotated.rows());
            if (side <= 0) {
                throw new IllegalStateException("Full-ring camera frame is empty after rotation");
            }
            int left = (rotated.cols() - side) / 2;
            int top = (rotated.rows() - side) / 2;
            Mat centerSquare = rotated.submat(new Rect2(left, top, side, side));
            try {
                // The detector always receives a 1080x1080 square. Frames that already match are
                // copied without scaling.
                if (side == 1080) {
                    centerSquare.copyTo(buffers.eroded);
                } else {
                    Imgproc.resize(centerSquare, buffers.eroded, new Size2(1080.0, 1080.0), 0.0, 0.0, 3);
                }
            } finally {
                centerSquare.release();
            }

            // The realtime path passes no timings and no callback, so it has no cancellation
            // points.
            PaperRegionFrame frame = detectQuad(this, buffers.eroded, true, selectRingMode(primaryRingOption, secondaryRingOption), null, false, null, null, 504);
            String ringKey = selectRingMode(primaryRingOption, secondaryRingOption).key;
            float[] quad = frame.quad;
            float[] quadValues = quad == null ? new float[0] : quad;
            Pair[] entries = new Pair[18];
            entries[0] = new Pair("width", frame.imageWidth);
            entries[1] = new Pair("height", frame.imageHeight);
            entries[2] = new Pair("status", frame.status);
            entries[3] = new Pair("ringCount", frame.ringCount);
            entries[4] = new Pair("hasQuad", frame.hasQuad);
            entries[5] = new Pair("quad", quadValues);
            entries[6] = new Pair("outerEllipse", frame.outerEllipse);
            entries[7] = new Pair("bestAngleDeg", frame.bestAngleDeg);
            entries[8] = new Pair("bestScore", frame.bestScore);
            entries[9] = new Pair("impactSourcePoints", frame.impactPoints);
            entries[10] = new Pair("impactWarpedRects", frame.impactWarpedRects);
            entries[11] = new Pair("impactConfidences", frame.impactConfidences);
            entries[12] = new Pair("impactInferenceMs", frame.impactInferenceMs);
            entries[13] = new Pair("impactTotalMs", frame.impactTotalMs);
            entries[14] = new Pair("impactError", frame.impactError);
            entries[15] = new Pair("quadRejectionReason", frame.quadRejectionReason);
            entries[16] = new Pair("minimumQuadInteriorAngleDeg", frame.minimumQuadInteriorAngleDeg);
            // The realtime suffix distinguishes these results from photo scans in the method
            // field.
            entries[17] = new Pair("method", "android-opencv-" + ringKey + "-test4-realtime-formal");
            return MapBuilder.of(entries);
        }
    }

    public final LinkedHashMap detectRings(byte[] imageBytes, RingType ringType) {
        String key = ringType.key;
        String label = ringType.label;
        // Timing starts before decode, so the start time passed to buildResultMap covers decoding,
        // cropping and the whole pipeline.
        long startTime = System.nanoTime();
        CapturedFrame.begin();
        Mat decoded = decodeImage(imageBytes);
        Mat oriented = applyExifOrientation(decoded, imageBytes);
        // q() is called on decoded only when orientation returned a different Mat. If it is the
        // same instance, it is still needed as oriented, so q() must not be called on it.
        if (oriented != decoded) decoded.release();

        Mat cropped = centerSquareCrop(oriented);
        // This follows the same rule as orientation. q() is called on oriented only when the crop
        // produced a new Mat, because cropped may be the very same instance.
        if (cropped != oriented) oriented.release();
        // Brightness is read from cropped before cropped.q() runs two lines below. Moving this
        // call after that line would read a Mat that has already been passed to q().
        double avgBrightness = averageBrightness(cropped);
        PreprocessResult bwResult = wrapGray(cropped, null);
        cropped.release();
        Mat bw = bwResult.getImage();

        StageRecorder recorder = new StageRecorder(2);
        recorder.start();
        ArrayList<DebugImage> imageList = new ArrayList<>();
        DetectionPreparation detection = null;
        LinkedHashMap map;
        try {
            detection = detectFullRing(this, bw, 480, ringType, recorder, null, false, null, 112);

            RingSegmentation segmentation = detection.getSegmentation();
            Test4ColorConnectionFilterResult test4 = detection.getConnectionFilter();
            String connectionLabel = test4.implementationLabel;
            BestRegion bestRegion = detection.getLargestRegion();
            Mat largestBinary = bestRegion.mask;
            Test4IndependentEllipseFits independentFits = detection.getEllipseFits();
            EllipseFitResult allColorsFit = independentFits.allColors;
            EllipseFitResult redYellowFit = independentFits.redYellow;
            EllipseFitResult yellowFit = independentFits.yellow;

            imageList.addAll(buildDebugImages(bw, segmentation, null, null, null, null, recorder, Double.valueOf(avgBrightness), test4));

            Mat r05_3color = blendChannels(test4.getBlueMask(), test4.getRedMask(), test4.getYellowMask());
            // Timing strings are read from the segmentation result's timings. The blue time is the
            // threshold time plus the BGR filter time, for example 3 + 2 = 5 ms.
            String hsvTiming = "HSV转换=" + segmentation.getTimings().getHsvConversionMs() + "ms / 三色管线墙钟=" + segmentation.getTimings().getColorPipelineWallMs() + "ms";
            String colorTiming = "蓝色=" + (segmentation.getTimings().blueThresholdMs + segmentation.getTimings().blueAdvantageFilterMs) + "ms"
                    + " (阈值=" + segmentation.getTimings().blueThresholdMs + " / BGR优势过滤=" + segmentation.getTimings().blueAdvantageFilterMs + ")"
                    + " / 红色=" + segmentation.getTimings().getRedThresholdMs() + "ms / 黄色=" + segmentation.getTimings().getYellowThresholdMs() + "ms";
            String connectionTiming = "连接实现=" + localizeMethodName(connectionLabel);
            // Locale.US keeps a decimal point in the pixel distance whatever the device locale is.
            String seedGapTiming = "同色块边界距离不大于短边1.5%时归为同一个逻辑Mask ("
                    + String.format(Locale.US, "%.1f", test4.getProximityDistancePixels()) + "px)";
            // 累计各单色阶段因碎片过多而删除的逻辑组数
            int fragmentedGroupCount = 0;
            // Fragment rejections are summed across all single-color stages. An empty stage map
            // gives 0.
            for (Test4SingleColorProximityStage stage : (Collection<Test4SingleColorProximityStage>) test4.getSingleColorStages().values()) {
                fragmentedGroupCount += stage.getFragmentedRejectedGroupCount();
            }
            imageList.add(newCandidate(this, "05b_ring_masks_connection_filtered", r05_3color, recorder,
                    IterableUtils.concat(Lists.asList("不做膨胀或腐蚀：只保留原始HSV/BGR Mask像素",
                            "三色Mask执行方式=串行", hsvTiming, colorTiming, connectionTiming, seedGapTiming,
                            "单色逻辑组包含超过2000 个原始组件时，在跨色判断前整组删除",
                            "因碎片过多删除的逻辑组=" + fragmentedGroupCount,
                            "红色必须在该距离内同时连接保留的黄色和蓝色",
                            "黄色和蓝色必须在该距离内连接保留的红色",
                            "黄色大于整图15%的判断，使用每个黄色逻辑组的原始像素总和",
                            "保留逻辑组件=" + test4.getTotalRetainedComponentCount() + "/" + test4.getTotalComponentCount()), test4.getPerformanceDetails()),
                    null, null, 112));
            // r08：最大三色区域 Mask 的副本。
            Mat r08 = largestBinary.clone();
            imageList.add(newCandidate(this, "06_largest_three_color_region_binary", r08, recorder,
                    Lists.asList("包含蓝、红、黄且满足1.5%邻近规则的最大有效区域",
                            "选择最大面积前，黄色/蓝色大于1.50或黄色/红色大于1.00的区域会被删除",
                            "选择面积只统计原始颜色像素，不包含临时邻近拓扑像素",
                            "入选面积=" + bestRegion.getArea() + "px"), null, null, 80));

            // r09：绿色为三色区域与目标椭圆的重叠，红色为椭圆多覆盖，蓝色为椭圆漏覆盖。
            if (allColorsFit.ellipseMask != null) {
                Mat r09 = colorDiff(largestBinary, allColorsFit.ellipseMask);
                recorder.mark("07_ellipse_area_error");
                imageList.add(newCandidate(this, "07_ellipse_area_error", r09, recorder,
                        IterableUtils.concat(Lists.asList("三色目标独立椭圆拟合", "绿色=重叠区域 / 红色=椭圆多覆盖 / 蓝色=目标漏覆盖"),
                                buildSummaryLines("06三色目标", allColorsFit)), null, null, 80));
            } else {
                // This throw sits inside the try. The catch block therefore handles the images
                // collected so far and the pipeline result before the exception leaves the method.
                throw new IllegalArgumentException("Required value was null.");
            }

            // r10：红黄目标与其独立拟合椭圆的面积误差。
            Mat redYellowTarget = independentFits.getRedYellowTargetMask();
            if (redYellowFit.ellipseMask != null) {
                Mat r10 = colorDiff(redYellowTarget, redYellowFit.ellipseMask);
                recorder.mark("07b_red_yellow_ellipse_area_error");
                imageList.add(newCandidate(this, "07b_red_yellow_ellipse_area_error", r10, recorder,
                        IterableUtils.concat(Lists.asList("红黄目标独立椭圆拟合", "绿色=重叠区域 / 红色=椭圆多覆盖 / 蓝色=目标漏覆盖"),
                                buildSummaryLines("入选红黄目标", redYellowFit)), null, null, 80));
            } else {
                throw new IllegalArgumentException("Required value was null.");
            }

            // r11：黄色目标与其独立拟合椭圆的面积误差。
            Mat yellowTarget = independentFits.getYellowTargetMask();
            if (yellowFit.ellipseMask != null) {
                Mat r11 = colorDiff(yellowTarget, yellowFit.ellipseMask);
                recorder.mark("07c_yellow_ellipse_area_error");
                imageList.add(newCandidate(this, "07c_yellow_ellipse_area_error", r11, recorder,
                        IterableUtils.concat(Lists.asList("黄色目标独立椭圆拟合", "绿色=重叠区域 / 红色=椭圆多覆盖 / 蓝色=目标漏覆盖"),
                                buildSummaryLines("入选黄色目标", yellowFit)), null, null, 80));
            } else {
                throw new IllegalArgumentException("Required value was null.");
            }

            // r12：三套独立拟合的椭圆分别以青色、紫红色、橙色标注。
            Mat r12 = drawRingMarkers(bw, independentFits);
            recorder.mark("08_best_fit_ellipse");
            imageList.add(newCandidate(this, "08_best_fit_ellipse", r12, recorder,
                    Lists.asList("青色=蓝红黄三色 / 紫红色=红黄双色 / 橙色=黄色", "三套椭圆完全独立拟合并评分",
                            "只使用质量分最高的椭圆作为" + label + "几何来源"),
                    null,
                    Lists.asList(buildQualityScore("三色", "cyan", allColorsFit), buildQualityScore("红黄", "magenta", redYellowFit),
                            buildQualityScore("黄色", "orange", yellowFit)), 48));

            FullRingEllipseSelection selection = detection.getSelection();
            // A null selection means no usable outer ellipse. The else branch skips the caliper,
            // warp and arrow detection entirely.
            if (selection != null) {
                // 在图像上叠加推导出的外层椭圆和切线参考椭圆。
                Ellipse outerEllipse = selection.outerEllipse;
                EllipseFitResult winner = selection.sourceFit;
                String winnerName = selection.label;
                double scaleOuter = selection.scaleToOuter;
                Mat r13 = drawResult(bw, selection);
                recorder.mark("08b_full_ring_outer_ellipse");
                // Ratios and the outer scale are formatted with Locale.US, so the decimal
                // separator does not change with the device locale.
                imageList.add(newCandidate(this, "08b_full_ring_outer_ellipse", r13, recorder,
                        Lists.asList("获胜椭圆=" + winnerName,
                                "获胜质量分=" + String.format(Locale.US, "%.2f", winner.qualityScore),
                                "获胜色环比例=" + String.format(Locale.US, "%.2f", selection.getSourceRatio()),
                                "投影比例：黄色=" + String.format(Locale.US, "%.2f", ringType.getInnerRatio()) + " / 红黄="
                                        + String.format(Locale.US, "%.2f", ringType.getMiddleRatio()) + " / 三色="
                                        + String.format(Locale.US, "%.2f", ringType.getOuterRatio()),
                                "放大到" + label + "外层椭圆=" + String.format(Locale.US, "%.4f", scaleOuter) + "x",
                                "保持中心、角度和长短轴比例，只同步缩放两条轴",
                                "橙色轮廓=推导出的" + label + "外层椭圆；黄色轮廓=其放大1.06倍后的切线参考椭圆",
                                "灰色线=1.06倍参考椭圆在四个基准方向上的支撑切线"), null, (java.util.List) null, 112));

                // The caliper runs on the selected outer ellipse and its radius, inside the
                // largest three-color region mask.
                EdgeDetection edgeDetection = detectQuad(this, bw, largestBinary, outerEllipse, selection.outerRadius,
                        defaultCaliperParams(selection.outerRadius), recorder, false, 64);
                List quad = edgeDetection.getQuad();

                Mat warped = null;
                // warped exists only when a quad was found. Later code tests it for null before
                // drawing or listing.
                if (quad != null) {
                    warped = warpTrackedPolygon(this, bw, quad, 600);
                    recorder.mark("10_warped");
                }
                // 在 640 尺寸的透视图上检测箭孔落点，检测图用后即释放
                ArrowImpactYoloResult detections13 = null;
                List yoloQuad = edgeDetection.getQuad();
                if (yoloQuad != null) {
                    // The detector gets its own 640 px warp, separate from the 600 px warped image
                    // kept for drawing. The finally block calls q() on it even when detect throws.
                    Mat yoloInput = warpTrackedPolygon(this, bw, yoloQuad, 640);
                    try {
                        detections13 = detect(yoloInput);
                    } finally {
                        yoloInput.release();
                    }
                }
                Mat r15 = null;
                // The overlay needs both a warped image and detections. It is null whenever the
                // quad is null or detection produced nothing.
                if (warped != null && detections13 != null) {
                    r15 = drawDetections(warped, detections13);
                    recorder.mark("14_yolo_arrow_impacts");
                }

                // The tangent line panel is drawn from the expanded outer ellipse, whether or not
                // a quad came out of the caliper.
                Mat r09 = drawQuad(bw, expandQuad(outerEllipse), edgeDetection.getDebug());
                imageList.add(newCandidateWithoutList(this, "09_selected_tangent_lines", "07_init_quad", r09, recorder,
                        describeConfig(edgeDetection.getDebug()), 96));

                // r10：只绘制卡尺定位的边界点，不绘制直线。
                Mat edgesOnly = renderFrame(bw, edgeDetection.getDebug(), edgeDetection.getQuad(), false, false);
                imageList.add(newCandidateWithoutList(this, "10_caliper_edges_no_lines", "08_caliper_edges_no_lines", edgesOnly, recorder,
                        buildDiagnostics(edgeDetection.getDebug()), 96));

                // r11：边界点并叠加拟合出的直线。
                Mat edgesWithLines = renderFrame(bw, edgeDetection.getDebug(), edgeDetection.getQuad(), true, true);
                imageList.add(newCandidateWithoutList(this, "11_caliper_edges_and_lines", "08_caliper_edges_and_lines", edgesWithLines, recorder,
                        buildDiagnostics(edgeDetection.getDebug()), 96));
                // When there is no quad, the rejected panel draws a border on edgesWithLines and
                // lists the failure reason from the caliper debug data.
                if (edgeDetection.getQuad() != null) {
                    // r12：四边形顶点单独展示。
                    Mat corners = drawLabeledPoints(bw, edgeDetection.getQuad(), new Scalar(0.0, 255.0, 0.0));
                    imageList.add(newCandidateWithoutList(this, "12_quad_corners", "09_quad_corners", corners, recorder, null, 112));
                } else {
                    imageList.add(newCandidateWithoutList(this, "12_quad_rejected", "08_caliper_edges_and_lines", drawBorder(edgesWithLines), recorder,
                            describeFailure(edgeDetection.getDebug()), 96));
                }

                if (warped != null) {
                    imageList.add(newCandidateWithoutList(this, "13_warped", "10_warped", warped, recorder, null, 112));
                }

                if (r15 != null && detections13 != null) {
                    imageList.add(newCandidate(this, "14_yolo_arrow_impacts", r15, recorder, summarize(detections13), null, null, 112));
                }

                String quadDetectionMethod = label + "无闭运算 / 1.5%邻近连接 / " + localizeMethodName(connectionLabel) + " / 三色Mask串行 / 四边独立切线卡尺 / 四边并行采样";
                String quadResultSummary = "四边线来源=" + localizeLabel(edgeDetection.getDebug().getQuadLineSource());
                String scaleSummary = edgeDetection.getQuad() != null
                        ? String.format(Locale.US, "%.4f", scaleOuter) + "倍；外层椭圆放大1.06倍 → 四边独立切线 → 纸边卡尺 → 最终四边形 → 落点=" + (detections13 != null ? detections13.getDetections().size() : 0)
                        : String.format(Locale.US, "%.4f", scaleOuter) + "倍；卡尺未生成最终四边形；原因=" + errorMessage(edgeDetection.getDebug().getQuadDiagnosticReason());
                String quadPreviewSummary = quadDetectionMethod + " / " + quadResultSummary + " / 获胜=" + winnerName + " / 放大" + scaleSummary;

                // This prefers the arrow impact overlay and falls back to the caliper edges with
                // fitted lines. Both Mats are already in imageList.
                Mat bestMask = r15 != null ? r15 : edgesWithLines;

                // The quality score is mapped to a 0..1 rate, for example 87.5 becomes 0.875.
                double successRate = winner.qualityScore / 100.0;
                // 统计成功拟合出椭圆的目标数
                int endTime = 0;
                // The three fits are counted, so the value passed on ranges from 0 to 3.
                for (EllipseFitResult result : Lists.asList(allColorsFit, redYellowFit, yellowFit)) {
                    if (result.getEllipse() != null) endTime++;
                }
                // Only the presence of the quad picks the suffix. A quad with zero arrow
                // detections still reports caliper-yolo.
                String sourceMethod = edgeDetection.getQuad() == null
                        ? "android-opencv-" + key + "-proximity-" + connectionLabel + "-color-serial-independent-tangent-four-edge-parallel-no-quad"
                        : "android-opencv-" + key + "-proximity-" + connectionLabel + "-color-serial-independent-tangent-four-edge-parallel-caliper-yolo";
                map = buildResultMap(this, bestMask,
                        quadPreviewSummary, endTime,
                        successRate,
                        sourceMethod,
                        edgeDetection.getDebug().getBestAngleDeg(), edgeDetection.getDebug().getBestScore(), imageList, startTime, (java.util.List) null, 3328);
            } else {
                // 三套椭圆均无效：直接输出预处理图像副本，不进入卡尺或透视流程。
                Mat r11 = bw.clone();
                // This branch uses the same stage mark and name as the successful outer ellipse
                // panel, so both outcomes appear under one stage.
                recorder.mark("08b_full_ring_outer_ellipse");
                imageList.add(newCandidate(this, "08b_full_ring_outer_ellipse", r11, recorder,
                        Closeables.describe("三套独立拟合均未生成有效椭圆"), null, null, 112));
                // r11 is both listed as a debug image and passed as the preview. Scores, counts
                // and angles are zero or null because no ellipse was selected.
                map = buildResultMap(this, r11, label + "无闭运算测试未生成有效椭圆，未启动卡尺",
                        0, 0.0, "android-opencv-" + key + "-proximity-no-ellipse", null, null, imageList, startTime, (java.util.List) null, 3328);
            }
        } catch (Throwable e) {
            // 出错时释放已生成的调试图像和检测结果后再抛出
            for (DebugImage candidate : imageList) candidate.image.release();
            if (detection != null) {
                releaseResult(detection);
            }
            bw.release();
            throw e;
        }

        // On success this runs after buildResultMap has returned. bestMask or r11 is also in
        // imageList, so q() reaches the returned preview Mat only at this point.
        for (DebugImage candidate : imageList) candidate.image.release();
        releaseResult(detection);
        Unit unit = Unit.INSTANCE;
        bw.release();
        return map;
    }

    /**
     * The cluster of nearby ring candidates with the best score; an empty list when there are no
     * candidates.
     */
    public final List selectBestCluster(List candidates) {
        double totalArea = sumWeights(candidates);
        List best = ColorTable.EMPTY;
        ClusterPriority bestPriority = null;
        for (Object cluster : clusterNearby(this, candidates)) {
            ClusterPriority priority = computeScore(totalArea, (List) cluster);
            if (bestPriority == null || priority.score > bestPriority.score
                    || priority.score == bestPriority.score && priority.areaShare > bestPriority.areaShare) {
                best = (List) cluster;
                bestPriority = priority;
            }
        }
        return best;
    }
    public final RobustCenter estimateRingCircle(List list, boolean fullRing) {
        RobustCenter circle;
        if (!list.isEmpty()) {
            List cluster = selectBestCluster(list);
            if (!cluster.isEmpty()) {
                double totalWeight = sumWeights(cluster);
                double sumX = 0.0;
                // A zero or negative total weight gives no circle, which avoids dividing by it
                // below.
                if (!(totalWeight <= 0.0)) {
                    ArrayList<Double> radii = new ArrayList<>();
                    double sumY = 0.0;
                    // Weighted centroid of the ring centers, plus the sorted radii.
                    for (RingCandidate sample : (List<RingCandidate>) cluster) {
                        Vec center = sample.center;
                        double x = center.x;
                        double weight = sample.area;
                        sumX += x * weight;
                        sumY += center.y * weight;
                        radii.add(Double.valueOf(sample.radius));
                    }
                    // The radii are passed to median in ascending order.
                    if (radii.size() > 1) {
                        Collections.sort(radii);
                    }
                    circle = new RobustCenter(new Vec(sumX / totalWeight, sumY / totalWeight), median(radii),
                            ((Number) g9.i_2.Z(radii)).doubleValue());
                } else {
                    circle = null;
                }
            } else {
                circle = null;
            }
        } else {
            circle = null;
        }
        if (circle == null) {
            return null;
        }
        if (fullRing) {
            // Full-ring mode widens the outer radius.
            double outerRadius = circle.outerRadius * 1.66;
            Vec center = circle.center;
            double medianRadius = circle.medianRadius;
            return new RobustCenter(center, medianRadius, outerRadius);
        }
        return circle;
    }

    public final PaperRegionFrame detectFrame(Mat mat, boolean fullRing, boolean primaryMode, boolean secondaryMode, boolean reuseBuffer) {
        // The local ring path runs only when all three mode flags are false. Any mode flag sends
        // the frame to detectQuad instead.
        if (!fullRing && !primaryMode && !secondaryMode) {
            OpenCvRuntime.ensureReady();
            ColorSegmentationWorkspace workspace = (ColorSegmentationWorkspace) logger.get();
            Mat noBuffer = null;
            // Without reuseBuffer the workspace buffer is ignored and brightness is measured. With
            // reuseBuffer, brightness is reported as 0.0.
            if (!reuseBuffer) {
                workspace = null;
            }
            double brightness;
            if (reuseBuffer) {
                brightness = 0.0;
            } else {
                brightness = averageBrightness(mat);
            }
            Mat gray = wrapGray(mat, workspace != null ? workspace.filtered : noBuffer).image;
            RingSegmentation segmentation = segmentFrame(this, gray, null, null, false, 252);
            Object rings = segmentation.candidates;
            int ringCount = ((List) rings).size();
            RobustCenter circle = estimateRingCircle((List) rings, fullRing);
            if (circle != null) {
                double outerRadius = circle.outerRadius;
                // A non-positive outer radius falls through to the same result as finding no
                // rings.
                if (!(outerRadius <= 0.0)) {
                    EdgeDetection detection = fitQuad(this, gray, segmentation.combinedMask, circle.center, outerRadius,
                            PoseUtils.createDetectorConfig(outerRadius, fullRing), null, !reuseBuffer, 224);
                    List corners = detection.quad;
                    String prefix = "";
                    QuadDebug details;
                    // The found flags and the label both follow whether fitQuad returned corners.
                    PaperRegionFrame frame = new PaperRegionFrame(gray.cols(), gray.rows(), brightness,
                            corners == null
                            ? (fullRing ? "full-ring " : prefix).concat("no 09 quad / outerRadius square / YELLOW V>=70")
                            : (fullRing ? "full-ring " : prefix).concat("09_quad_corners / outerRadius square / YELLOW V>=70"),
                            ringCount, corners != null, toFloatArray(corners), corners != null,
                            (details = detection.debug).bestAngleDeg, details.bestScore, details.thresholdUsed, 2089472);
                    releaseCache(segmentation);
                    if (!reuseBuffer) {
                        gray.release();
                    }
                    return frame;
                }
            }
            // The segmentation cache is released on both return paths before the frame is
            // returned.
            releaseCache(segmentation);
            PaperRegionFrame frame = new PaperRegionFrame(gray.cols(), gray.rows(), brightness,
                    fullRing ? "no concentric RGB rings for full outerRadius" : "no colored rings", ringCount, false, null, false,
                    null, null, null, 2096768);
            if (!reuseBuffer) {
                gray.release();
            }
            return frame;
        }
        return detectQuad(this, mat, reuseBuffer, selectRingMode(primaryMode, secondaryMode), null, true, null, null, 440);
    }

    public final AsyncArrowImpactGeometryFrame detectWithOverlay(Mat mat, boolean primaryMode, boolean secondaryMode) {
        refs.ObjectRef overlayRef = new refs.ObjectRef();
        try {
            PaperRegionFrame frame = detectQuad(this, mat, true, selectRingMode(primaryMode, secondaryMode), null, false,
                    new StoreCallback(10, overlayRef), null, 312);
            return new AsyncArrowImpactGeometryFrame(frame, (Mat) overlayRef.element);
        } catch (Throwable e) {
            // Release the overlay captured so far before rethrowing.
            Mat overlay = (Mat) overlayRef.element;
            if (overlay != null) {
                overlay.release();
            }
            throw e;
        }
    }

    public final NestingScore scoreRingQuality(List list, Vec center, double radius) {
        if (list.isEmpty()) {
            return new NestingScore(0.0, g9.q_2.o);
        }
        List cluster = selectBestCluster(list);
        // A single sample cannot be scored for nesting or centering, so it scores 0 but still
        // returns its cluster.
        if (cluster.size() < 2) {
            return new NestingScore(0.0, cluster);
        }
        // Flooring the radius at 1 keeps the divisor positive. With radius 40 and a picked
        // distance of 5, centerScore is 1 - 5/10 = 0.5. Any distance of 10 or more gives 0, and no
        // distance at all gives 1.
        double scale = Math.max(radius, 1.0);
        ArrayList<Double> distances = new ArrayList<>(g9.k_2.P(cluster));
        Iterator iterator = cluster.iterator();
        while (iterator.hasNext()) {
            Vec ringCenter = ((RingCandidate) iterator.next()).center;
            distances.add(Double.valueOf(Math.hypot(ringCenter.x - center.x, ringCenter.y - center.y)));
        }
        Double extremeDistance = g9.i_2.a0(distances);
        double centerScore = 1.0 - Math.min((extremeDistance != null ? extremeDistance.doubleValue() : 0.0) / (scale * 0.25), 1.0);
        f9.b_2[] entries = new f9.b_2[3];
        ArrayList blueRadii = new ArrayList<>();
        entries[0] = new f9.b_2("blue", blueRadii);
        ArrayList redRadii = new ArrayList<>();
        entries[1] = new f9.b_2("red", redRadii);
        ArrayList yellowRadii = new ArrayList<>();
        entries[2] = new f9.b_2("yellow", yellowRadii);
        LinkedHashMap map = g9.t_2.M(entries);
        for (RingCandidate sample : (List<RingCandidate>) cluster) {
            String color = sample.color;
            // Colors other than blue, red and yellow get their own list here, so they count toward
            // presentColors below and colorCoverage can rise above 1.0.
            Object radii = map.get(color);
            if (radii == null) {
                radii = new ArrayList<>();
                map.put(color, radii);
            }
            ((List) radii).add(Double.valueOf(sample.radius));
        }
        Double blue = lookupAverage(map, "blue");
        Double red = lookupAverage(map, "red");
        Double yellow = lookupAverage(map, "yellow");
        // Expected nesting: yellow inside red inside blue.
        double orderScore;
        // The order checks add up to at most 0.5. When the g9.h_2.T result holds two or more
        // entries, a further 0.5 is added, so a fully nested set reaches 1.0.
        if (yellow != null && red != null && yellow < red) {
            orderScore = 0.2;
        } else {
            orderScore = 0.0;
        }
        if (red != null && blue != null && red < blue) {
            orderScore += 0.2;
        }
        if (yellow != null && blue != null && yellow < blue) {
            orderScore += 0.1;
        }
        double nestingScore = g9.h_2.T(new Double[]{blue, red, yellow}).size() >= 2 ? orderScore + 0.5 : orderScore;
        Collection groups = map.values();
        boolean empty = groups.isEmpty();
        int presentColors = 0;
        if (!empty) {
            Iterator groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                Collection group = (List) groupIterator.next();
                if (!group.isEmpty() && ++presentColors < 0) {
                    g9.j_2.O();
                    throw null;
                }
            }
        }
        double colorCoverage = presentColors / 3.0;
        // Weights are 0.15 for sample count (full at five samples), 0.15 for color coverage, 0.35
        // for nesting (capped at 1) and 0.35 for centering. Five samples, three colors, nesting
        // 1.0 and centering 1.0 give 1.0.
        double score = Math.min(cluster.size() / 5.0, 1.0) * 0.15
                + (colorCoverage * 0.15 + (Math.min(nestingScore, 1.0) * 0.35 + centerScore * 0.35));
        return new NestingScore(a.a_2.l(score, 0.0, 1.0), cluster);
    }

    public final PaperRegionPhotoResult processImage(byte[] bs, boolean fullRing, boolean primaryMode, boolean secondaryMode) {
        OpenCvRuntime.ensureReady();
        Mat decoded = decodeImage(bs);
        Mat oriented = applyExifOrientation(decoded, bs);
        // decoded is passed to q() only when orientation produced a different Mat. If they are the
        // same object, it is still needed below.
        if (oriented != decoded) {
            decoded.release();
        }
        // Size is recorded before cropping, so the result carries both the original and the
        // cropped dimensions.
        int originalWidth = oriented.cols();
        int originalHeight = oriented.rows();
        Mat cropped = centerSquareCrop(oriented);
        if (cropped != oriented) {
            oriented.release();
        }
        // reuseBuffer is false here, so detectFrame uses no workspace buffer and measures
        // brightness.
        PaperRegionFrame frame = detectFrame(cropped, fullRing, primaryMode, secondaryMode, false);
        byte[] encoded = encodeResized(this, cropped);
        PaperRegionPhotoResult result = new PaperRegionPhotoResult(encoded, cropped.cols(), cropped.rows(), frame, originalWidth, originalHeight);
        // cropped is passed to q() only after encoding and after its dimensions have been read
        // into the result.
        cropped.release();
        return result;
    }
    /**
     * Runs one image through decoding, orientation, a square crop, grayscale preprocessing and color
     * segmentation. It then filters the blue, red and yellow components, picks one three-color region
     * and fits three ellipses to it. The result is a map carrying the overlay, a summary, per-stage
     * debug images and timing lines.
     */

    /**
     * Returns null when the blue, red or yellow mask is absent or when any of the three fits has
     * no filled mask. Callers have to treat null as a failed run rather than an empty result.
     */
    public final LinkedHashMap processImage(byte[] imageBytes) {
        long wallStart = System.nanoTime();
        CapturedFrame.initialize();
        long stageStart = System.nanoTime();
        Mat rawImage = decodeImage(imageBytes);
        long inputDecodeMs = elapsedMs(stageStart);
        stageStart = System.nanoTime();
        Mat imageWithOrientation = applyExifOrientation(rawImage, imageBytes);
        long inputExifMs = elapsedMs(stageStart);
        // Orientation may hand back the same Mat. The raw image is released only when a different
        // one came back, because releasing a shared Mat would free the image still in use.
        if (imageWithOrientation != rawImage) {
            rawImage.release();
        }
        Mat orientedImage = imageWithOrientation;
        Mat croppedImage = centerSquareCrop(orientedImage);
        // Same rule as the orientation step: the uncropped image is freed only when the crop
        // produced a new Mat.
        if (croppedImage != orientedImage) {
            orientedImage.release();
        }
        orientedImage = croppedImage;

        // Brightness is read from the cropped image before it is released below. After that, only
        // the grayscale result stays alive.
        double avgBrightness = averageBrightness(orientedImage);
        stageStart = System.nanoTime();
        PreprocessResult preprocessed = wrapGray(orientedImage, null);
        long grayPreprocessMs = elapsedMs(stageStart);
        orientedImage.release();
        Mat grayImage = preprocessed.image;

        StageRecorder stages = new StageRecorder(2);
        stages.begin();
        RingSegmentation targetMasks = segmentFrame(this, grayImage, stages, null, false, 226);
        LinkedHashMap colorMasks = targetMasks.colorMasks;
        stageStart = System.nanoTime();
        Mat blueMask = (Mat) colorMasks.get("blue");
        if (blueMask == null) {
            Requirements.fail("\u6d4b\u8bd54\u84dd\u8272Mask\u4e0d\u53ef\u7528");
            return null;
        }

        Mat redMask = (Mat) colorMasks.get("red");
        if (redMask == null) {
            Requirements.fail("\u6d4b\u8bd54\u7ea2\u8272Mask\u4e0d\u53ef\u7528");
            return null;
        }

        Mat yellowMask = (Mat) colorMasks.get("yellow");
        if (yellowMask == null) {
            Requirements.fail("\u6d4b\u8bd54\u9ec4\u8272Mask\u4e0d\u53ef\u7528");
            return null;
        }

        // Keep only the ring components that connect blue, red and yellow
        Test4ColorConnectionFilterResult filteredMasks =
                buildComponentResult(blueMask, redMask, yellowMask, null,
                        true);
        Mat candidateBlueMask = filteredMasks.blueMask;
        Mat mask05b = filteredMasks.combinedMask;
        Mat candidateRedMask = filteredMasks.redMask;
        Mat candidateYellowMask = filteredMasks.yellowMask;
        int yellowAreaRemovedComponents = filteredMasks.yellowAreaRemovedComponentCount;
        // stageStart was reset before the three mask lookups, so this figure covers the lookups as
        // well as the connection filter.
        long connectionFilterMs = elapsedMs(stageStart);
        // Stage names passed to mark are looked up again by timingOf when the debug images are
        // built. A name that differs in either place makes that stage's timing fall back to zero.
        stages.mark("05b_ring_masks_connection_filtered");
        stageStart = System.nanoTime();
        BestRegion mergeResult =
                findBestRegionSimple(mask05b, candidateBlueMask,
                        candidateRedMask, candidateYellowMask, true);
        int validRegions = mergeResult.validCandidates;
        int yellowDominantRemoved = mergeResult.yellowDominantRemoved;
        int rawRegions = mergeResult.rawCandidates;
        Mat largest06 = mergeResult.mask;

        long mergeMs = elapsedMs(stageStart);
        stages.mark("06_largest_three_color_region_binary");
        stageStart = System.nanoTime();
        // All three fits share the same chosen region and candidate masks. Each returns its own
        // fit, target mask and filled mask, which is why the 07, 07b and 07c images can differ.
        Test4IndependentEllipseFits measureResults =
                buildCandidates(largest06, candidateRedMask, candidateYellowMask,
                        480, true);
        EllipseFitResult measureYellowResult = measureResults.yellow;
        EllipseFitResult measureRedYellowResult = measureResults.redYellow;
        EllipseFitResult measureThreeColorResult = measureResults.allColors;
        long fitMs = elapsedMs(stageStart);

        stageStart = System.nanoTime();
        Mat threeColorFill = measureThreeColorResult.ellipseMask;
        // Without a filled ellipse there is nothing to compare against the region, so the run
        // stops here. The 07b and 07c checks below follow the same rule.
        if (threeColorFill == null) {
            Requirements.fail("Required value was null.");
            return null;
        }
        // Stage 07 compares the chosen region against the filled three-color ellipse. Stages 07b
        // and 07c compare each fit's own target mask instead.
        Mat debug07 = colorDiff(largest06, threeColorFill);
        long debug07Ms = elapsedMs(stageStart);
        stages.mark("07_ellipse_area_error");
        stageStart = System.nanoTime();
        Mat measureRedYellowTarget = measureResults.redYellowTargetMask;
        Mat redYellowFill = measureRedYellowResult.ellipseMask;
        if (redYellowFill == null) {
            Requirements.fail("Required value was null.");
            return null;
        }
        Mat debug07b = colorDiff(measureRedYellowTarget, redYellowFill);
        long debug07bMs = elapsedMs(stageStart);
        stages.mark("07b_red_yellow_ellipse_area_error");
        stageStart = System.nanoTime();
        Mat measureYellowTarget = measureResults.yellowTargetMask;
        Mat yellowFill = measureYellowResult.ellipseMask;
        if (yellowFill == null) {
            Requirements.fail("Required value was null.");
            return null;
        }
        Mat debug07cMat = colorDiff(measureYellowTarget, yellowFill);
        long debug07cMs = elapsedMs(stageStart);
        stages.mark("07c_yellow_ellipse_area_error");
        stageStart = System.nanoTime();
        // Markers are drawn on the grayscale image, so the overlay matches the cropped and
        // oriented frame rather than the original input.
        Mat bestOverlay = drawRingMarkers(grayImage, measureResults);

        long debug08Ms = elapsedMs(stageStart);
        stages.mark("08_best_fit_ellipse");
        stageStart = System.nanoTime();

        ArrayList builtDebugImages =
                buildDebugImages(grayImage, targetMasks, null, null,
                        null, null, stages, avgBrightness, null);
        // The builder's list is copied into a new list so the stage images added below go only
        // into this local list.
        ArrayList userDebugImages = new ArrayList<>(builtDebugImages);

        DebugTiming t05b = stages.timingOf("05b_ring_masks_connection_filtered");
        if (t05b == null) {
            // A stage that was never marked reports start 0 and duration 0 instead of failing the
            // whole debug build.
            t05b = new DebugTiming(0L, 0L);
        }

        Mat filteredDisplay = blendChannels(candidateBlueMask, candidateRedMask, candidateYellowMask);
        long filteredStart = t05b.elapsedMs;
        long filteredDuration = t05b.deltaMs;
        List filteredDetails;
        String[] strArr = new String[14];
        strArr[0] = "\u9ed1\u8272\u80cc\u666f\uff1a\u53ea\u663e\u793a\u6700\u7ec8\u4fdd\u7559\u7684Mask\u50cf\u7d20";
        strArr[1] = "\u524d\u7f6e\u7b5b\u9009\uff1a\u5f62\u6001\u5b66\u540e\u7684\u9ec4\u8272\u7ec4\u4ef6\u9762\u79ef\u5360\u6574\u56fe\u5927\u4e8e15%\u65f6\u5220\u9664";
        strArr[2] = "\u9ec4\u8272\u7ec4\u4ef6\u9762\u79ef\u521a\u597d\u7b49\u4e8e15%\u65f6\u4fdd\u7559";
        strArr[3] = "\u56e0\u9762\u79ef\u5220\u9664\u7684\u9ec4\u8272\u7ec4\u4ef6\u4e0d\u80fd\u53c2\u4e0e\u7ea2\u8272\u8fde\u63a5";
        strArr[4] = "\u7b2c\u4e00\u6b65\uff1a\u53ea\u4fdd\u7559\u540c\u65f6\u63a5\u89e6\u6709\u6548\u9ec4\u8272\u548c\u84dd\u8272\u7684\u7ea2\u8272\u7ec4\u4ef6";
        strArr[5] = "\u7b2c\u4e8c\u6b65\uff1a\u9ec4\u8272\u7ec4\u4ef6\u53ea\u5141\u8bb8\u8fde\u63a5\u4fdd\u7559\u7684\u7ea2\u8272\u7ec4\u4ef6";
        strArr[6] = "\u7b2c\u4e09\u6b65\uff1a\u84dd\u8272\u7ec4\u4ef6\u53ea\u5141\u8bb8\u8fde\u63a5\u4fdd\u7559\u7684\u7ea2\u8272\u7ec4\u4ef6";
        strArr[7] = "\u6240\u6709\u8fde\u63a5\u5224\u65ad\u4f7f\u7528\u76f4\u63a58\u90bb\u57df\u63a5\u89e6";
        strArr[8] = "\u9ec4\u8272\u9762\u79ef\u9608\u503c\uff1a<=" + filteredMasks.yellowMaxComponentAreaPixels + "px / \u5220\u9664="
                + yellowAreaRemovedComponents + "\u4e2a\u7ec4\u4ef6\uff0c" + filteredMasks.yellowAreaRemovedPixelCount + "px";
        strArr[9] = FieldHashes.pairText(filteredMasks.blueRetainedComponentCount, filteredMasks.blueComponentCount,
                "\u84dd\u8272\u7ec4\u4ef6\uff1a", "/");
        strArr[10] = FieldHashes.pairText(filteredMasks.redRetainedComponentCount, filteredMasks.redComponentCount,
                "\u7ea2\u8272\u7ec4\u4ef6\uff1a", "/");
        strArr[11] = FieldHashes.pairText(filteredMasks.yellowRetainedComponentCount, filteredMasks.yellowComponentCount,
                "\u9ec4\u8272\u7ec4\u4ef6\uff1a", "/");
        int keptComponents = filteredMasks.getTotalRetainedComponentCount();
        int totalComponents = filteredMasks.getTotalComponentCount();
        // Connection removals are derived as total minus kept minus yellow-area removals, clamped
        // at 0. For example, 10 total, 6 kept and 3 removed by area gives 1; if the counts overlap
        // and the result would go negative, 0 is shown.
        int removedComponents = Math.max(0,
                filteredMasks.getTotalComponentCount() - filteredMasks.getTotalRetainedComponentCount() - yellowAreaRemovedComponents);
        strArr[12] = CodecStateMapper.startBuilder("\u4e09\u8272\u7ec4\u4ef6\uff1a", keptComponents, "/", totalComponents,
                " / \u9762\u79ef\u5220\u9664=").append(yellowAreaRemovedComponents).append(" / \u8fde\u63a5\u5220\u9664=")
                .append(removedComponents).toString();
        strArr[13] = FieldHashes.pairText(filteredMasks.inputPixelCount, filteredMasks.outputPixelCount,
                "\u989c\u8272\u50cf\u7d20\uff1a\u7b5b\u9009\u524d=", " / 05b\u5e76\u96c6=");

        filteredDetails = Lists.listOf(strArr);

        DebugImage userDebugImage18 = new DebugImage(
                "05b_ring_masks_connection_filtered",
                filteredDisplay,
                filteredStart,
                filteredDuration,
                filteredDetails,
                false,
                null,
                224
        );
        userDebugImages.add(userDebugImage18);

        DebugTiming t06 = stages.timingOf("06_largest_three_color_region_binary");
        if (t06 == null) {
            t06 = new DebugTiming(0L, 0L);
        }

        // The 06 debug image gets its own copy because the loop in the finally block releases
        // every debug image and largest06 is released separately. Sharing one Mat would release it
        // twice.
        Mat visualization06 = largest06.clone();
        List details06;
        String[] strArr2 = new String[11];
        strArr2[0] = "05b\u5e76\u96c6\uff1a8\u90bb\u57df\u8fde\u901a\u7ec4\u4ef6";
        strArr2[1] = "\u5148\u67e5\u627e\u6bcf\u4e2a\u540c\u65f6\u5305\u542b\u84dd\u3001\u7ea2\u3001\u9ec4\u7684\u533a\u57df";
        strArr2[2] = "\u9ec4\u8272/\u84dd\u8272\u5927\u4e8e1.50\u6216\u9ec4\u8272/\u7ea2\u8272\u5927\u4e8e1.00\u65f6\u5220\u9664\u8be5\u4e09\u8272\u533a\u57df";
        strArr2[3] = "\u9ec4\u8272/\u84dd\u8272=1.50\u4e14\u9ec4\u8272/\u7ea2\u8272=1.00\u65f6\u4fdd\u7559";
        strArr2[4] = "\u53ea\u5728\u5269\u4f59\u533a\u57df\u4e2d\u6309\u8fde\u901a\u533a\u57df\u9762\u79ef\u9009\u62e9\u6700\u5927\u533a\u57df";
        strArr2[5] = "\u9664\u4e0a\u8ff0\u989c\u8272\u9762\u79ef\u9650\u5236\u5916\uff0c06\u4e0d\u589e\u52a0\u6700\u5c0f\u9762\u79ef\u3001\u8ddd\u79bb\u6216\u8bc4\u5206\u95e8\u69db";
        strArr2[6] = CodecStateMapper.concat("05b\u7ec4\u4ef6\u603b\u6570=", mergeResult.componentCount);
        strArr2[7] = CodecStateMapper.startBuilder("\u4e09\u8272\u5019\u9009\uff1a\u539f\u59cb=", rawRegions,
                " / \u9ec4\u8272\u5360\u4f18\u5220\u9664=", yellowDominantRemoved, " / \u6709\u6548=").append(validRegions)
                .toString();
        strArr2[8] = BuilderUtil.wrapValue(
                mergeResult.yellowDominantRemovedPixels,
                "\u56e0\u9ec4\u8272\u5360\u4f18\u5220\u9664\u7684\u5e76\u96c6\u50cf\u7d20=",
                "px");
        int selectedArea = mergeResult.selectedArea;
        int selectedBlue = mergeResult.selectedBlueArea;
        int selectedRed = mergeResult.selectedRedArea;
        int selectedYellow = mergeResult.selectedYellowArea;
        strArr2[9] = CodecStateMapper.startBuilder("\u5165\u9009\u9762\u79ef=", selectedArea, "px / \u84dd\u8272=", selectedBlue,
                "px / \u7ea2\u8272=").append(selectedRed).append("px / \u9ec4\u8272=").append(selectedYellow)
                .append("px").toString();
        strArr2[10] = FieldHashes.pairText(mergeResult.whitePixels05b, mergeResult.whitePixels06,
                "\u767d\u8272\u50cf\u7d20\uff1a05b=", " / 06=");
        details06 = Lists.listOf(strArr2);
        DebugImage userDebugImage19 = new DebugImage(
                "06_largest_three_color_region_binary",
                visualization06,
                t06.elapsedMs,
                t06.deltaMs,
                details06,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage19);

        DebugTiming t07 = stages.timingOf("07_ellipse_area_error");
        if (t07 == null) {
            t07 = new DebugTiming(0L, 0L);
        }

        List debug07Lines = Lists.listOf(new String[]{
                "\u76ee\u6807\uff1a\u6700\u5c0f\u5316\u9762\u79ef\u5dee=\u6f0f\u8986\u76d6\u767d\u8272\u533a\u57df+\u692d\u5706\u591a\u8986\u76d6\u533a\u57df",
                "\u7eff\u8272\uff1a06\u533a\u57df\u4e0e\u586b\u5145\u692d\u5706\u91cd\u53e0",
                "\u7ea2\u8272\uff1a\u692d\u5706\u572806\u533a\u57df\u5916\u7684\u591a\u8986\u76d6\u90e8\u5206",
                "\u84dd\u8272\uff1a06\u533a\u57df\u5728\u692d\u5706\u5916\u7684\u6f0f\u8986\u76d6\u90e8\u5206"
        });

        List scoreLines07 =
                buildSummaryLines("06\u4e09\u8272\u76ee\u6807", measureThreeColorResult);
        List detailLines07 =
                IterableUtils.plus(debug07Lines,
                        scoreLines07);
        DebugImage userDebugImage20 = new DebugImage(
                "07_ellipse_area_error",
                debug07,
                t07.elapsedMs,
                t07.deltaMs,
                detailLines07,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage20);

        DebugTiming t07b = stages.timingOf("07b_red_yellow_ellipse_area_error");
        if (t07b == null) {
            t07b = new DebugTiming(0L, 0L);
        }

        List debug07bLines = Lists.listOf(new String[]{
                "\u76ee\u6807\uff1a\u4ec5\u7edf\u8ba106\u5165\u9009\u533a\u57df\u5185\u4fdd\u7559\u7684\u7ea2\u8272\u548c\u9ec4\u8272\u50cf\u7d20",
                "\u8be5\u692d\u5706\u72ec\u7acb\u4e8e\u4e09\u8272\u692d\u5706\u548c\u9ec4\u8272\u692d\u5706\u62df\u5408",
                "\u7eff\u8272\uff1a\u76ee\u6807\u4e0e\u586b\u5145\u692d\u5706\u91cd\u53e0",
                "\u7ea2\u8272\uff1a\u692d\u5706\u5728\u7ea2\u9ec4\u76ee\u6807\u5916\u7684\u591a\u8986\u76d6\u90e8\u5206",
                "\u84dd\u8272\uff1a\u7ea2\u9ec4\u76ee\u6807\u5728\u692d\u5706\u5916\u7684\u6f0f\u8986\u76d6\u90e8\u5206"
        });

        List scoreLines07b =
                buildSummaryLines("\u5165\u9009\u7ea2\u9ec4\u76ee\u6807", measureRedYellowResult);
        List detailLines07b =
                IterableUtils.plus(debug07bLines,
                        scoreLines07b);
        DebugImage userDebugImage21 = new DebugImage(
                "07b_red_yellow_ellipse_area_error",
                debug07b,
                t07b.elapsedMs,
                t07b.deltaMs,
                detailLines07b,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage21);

        DebugTiming t07c = stages.timingOf("07c_yellow_ellipse_area_error");
        if (t07c == null) {
            t07c = new DebugTiming(0L, 0L);
        }

        List debug07cLines = Lists.listOf(new String[]{
                "\u76ee\u6807\uff1a\u4ec5\u7edf\u8ba106\u5165\u9009\u533a\u57df\u5185\u4fdd\u7559\u7684\u9ec4\u8272\u50cf\u7d20",
                "\u8be5\u692d\u5706\u72ec\u7acb\u4e8e\u53e6\u5916\u4e24\u5957\u692d\u5706\u62df\u5408",
                "\u7eff\u8272\uff1a\u76ee\u6807\u4e0e\u586b\u5145\u692d\u5706\u91cd\u53e0",
                "\u7ea2\u8272\uff1a\u692d\u5706\u5728\u9ec4\u8272\u76ee\u6807\u5916\u7684\u591a\u8986\u76d6\u90e8\u5206",
                "\u84dd\u8272\uff1a\u9ec4\u8272\u76ee\u6807\u5728\u692d\u5706\u5916\u7684\u6f0f\u8986\u76d6\u90e8\u5206"
        });

        List scoreLines07c =
                buildSummaryLines("\u5165\u9009\u9ec4\u8272\u76ee\u6807", measureYellowResult);
        List detailLines07c =
                IterableUtils.plus(debug07cLines,
                        scoreLines07c);
        DebugImage userDebugImage22 = new DebugImage(
                "07c_yellow_ellipse_area_error",
                debug07cMat,
                t07c.elapsedMs,
                t07c.deltaMs,
                detailLines07c,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage22);

        DebugTiming t08 = stages.timingOf("08_best_fit_ellipse");
        if (t08 == null) {
            t08 = new DebugTiming(0L, 0L);
        }

        List debug08Lines = IterableUtils.plus(IterableUtils.plus(IterableUtils.plus(Lists.listOf(new String[]{
                "\u9752\u8272\uff1a\u72ec\u7acb\u62df\u5408\u7684\u84dd\u7ea2\u9ec4\u4e09\u8272\u692d\u5706",
                "\u7d2b\u7ea2\u8272\uff1a\u72ec\u7acb\u62df\u5408\u7684\u7ea2\u9ec4\u692d\u5706",
                "\u6a59\u8272\uff1a\u72ec\u7acb\u62df\u5408\u7684\u9ec4\u8272\u692d\u5706",
                "\u6bcf\u4e2a\u540c\u8272\u4e2d\u5fc3\u6807\u8bb0\u90fd\u662f\u5bf9\u5e94\u692d\u5706\u81ea\u5df1\u7684\u4e2d\u5fc3",
                "\u4e09\u5957\u62df\u5408\u4e0d\u5171\u7528\u4e2d\u5fc3\u3001\u89d2\u5ea6\u3001\u8f74\u6bd4\u4f8b\u6216\u7f29\u653e\u6bd4\u4f8b",
                "\u6bcf\u5957\u62df\u5408\u72ec\u7acb\u4f18\u5316\u4e2d\u5fc3X/Y\u3001\u5bbd\u5ea6\u3001\u9ad8\u5ea6\u548c\u89d2\u5ea6",
                "\u8bc4\u5206\u4f7f\u7528\u586b\u5145\u692d\u5706\uff1b\u6b64\u56fe\u53ea\u663e\u793a\u692d\u5706\u8f6e\u5ed3"
        }), buildSummaryLines("06\u4e09\u8272\u76ee\u6807", measureThreeColorResult)),
                buildSummaryLines("\u5165\u9009\u7ea2\u9ec4\u76ee\u6807", measureRedYellowResult)),
                buildSummaryLines("\u5165\u9009\u9ec4\u8272\u76ee\u6807", measureYellowResult));

        DebugImage userDebugImage24 = new DebugImage(
                "08_best_fit_ellipse",
                bestOverlay,
                t08.elapsedMs,
                t08.deltaMs,
                debug08Lines,
                false,
                Lists.listOf(new DebugQualityScore[]{
                        buildQualityScore("\u4e09\u8272", "cyan", measureThreeColorResult),
                        buildQualityScore("\u7ea2\u9ec4", "magenta", measureRedYellowResult),
                        buildQualityScore("\u9ec4\u8272", "orange", measureYellowResult)}),
                96);
        userDebugImages.add(userDebugImage24);

        String[] timingLines = new String[14];
        timingLines[0] = "\u672c\u6b21\u5b8c\u6574\u6d4b\u8bd54\u6027\u80fd\u8ba1\u65f6\uff08ms\uff1b\u4e0d\u6539\u53d8\u7b97\u6cd5\u53c2\u6570\uff09";
        // stageStart was last reset before the debug images were assembled. This duration
        // therefore covers building every debug image and its text, but not the timing lines
        // themselves.
        long debugBuildMs = elapsedMs(stageStart);
        RingSegmentationTimings timings = targetMasks.timings;
        timingLines[1] = FieldHashes.startBuilder("\u8f93\u5165\uff1aJPEG/\u56fe\u7247\u89e3\u7801=", inputDecodeMs,
                " / EXIF\u65b9\u5411=").append(inputExifMs).append(" / \u53cc\u8fb9\u6ee4\u6ce2=")
                .append(grayPreprocessMs).toString();
        long p1 = timings.totalMs;
        long p2 = timings.hsvConversionMs;
        timingLines[2] = FieldHashes.startBuilder("\u5206\u8272\u603b\u8ba1=", p1, " / HSV\u8f6c\u6362=").append(p2)
                .toString();
        long p3 = timings.colorPipelineWallMs;
        long p4 = timings.morphologyWallMs;
        timingLines[3] = FieldHashes.startBuilder("\u4e09\u8272\u7ba1\u7ebf\u4e32\u884c\u5899\u949f=", p3,
                " / \u5f62\u6001\u5b66\u4e32\u884c\u5408\u8ba1=").append(p4).toString();
        timingLines[4] = FieldHashes.startBuilder("\u84dd\u8272\uff1a\u9608\u503c=", timings.blueThresholdMs,
                " / BGR\u4f18\u52bf\u8fc7\u6ee4=").append(timings.blueAdvantageFilterMs).append(" / \u5f62\u6001\u5b66=")
                .append(timings.blueMorphologyMs).toString();
        timingLines[5] = FieldHashes.startBuilder("\u7ea2\u8272\uff1a\u9608\u503c=", timings.redThresholdMs,
                " / \u5f62\u6001\u5b66=").append(timings.redMorphologyMs).toString();
        timingLines[6] = FieldHashes.startBuilder("\u9ec4\u8272\uff1a\u9608\u503c=", timings.yellowThresholdMs,
                " / \u5f62\u6001\u5b66=").append(timings.yellowMorphologyMs).toString();
        timingLines[7] = FieldHashes.appendAndFinish(
                FieldHashes.startBuilder("05a\u5408\u5e76=", timings.combinedMaskMs, " / \u5019\u9009\u63d0\u53d6="),
                timings.candidateExtractionMs,
                "\uff08\u6d4b\u8bd54\u5173\u95ed\u5019\u9009\u63d0\u53d6\u65f6\u5e94\u4e3a0\uff09");
        timingLines[8] = FieldHashes.startBuilder("05b\u4e09\u8272\u8fde\u63a5\u8fc7\u6ee4=", connectionFilterMs,
                " / 06\u6700\u5927\u4e09\u8272\u533a\u57df=").append(mergeMs).toString();
        timingLines[9] = FieldHashes.startBuilder("\u4e09\u5957\u76ee\u6807Mask\u51c6\u5907=", measureResults.targetMaskPreparationMs,
                " / \u4e09\u5957\u692d\u5706\u603b\u8ba1=").append(fitMs).toString();
        timingLines[10] = describeResult("\u4e09\u8272\u692d\u5706", measureThreeColorResult);
        timingLines[11] = describeResult("\u7ea2\u9ec4\u692d\u5706", measureRedYellowResult);
        timingLines[12] = describeResult("\u9ec4\u8272\u692d\u5706", measureYellowResult);
        StringBuilder resultTiming = FieldHashes.startBuilder("\u7ed3\u679c\u56fe\u751f\u6210\uff1a07=", debug07Ms,
                " / 07b=");
        resultTiming.append(debug07bMs);
        BuilderUtil.appendValue(resultTiming, " / 07c=", debug07cMs, " / 08=");
        timingLines[13] = resultTiming.append(debug08Ms).append(" / Debug\u7ec4\u88c5=").append(debugBuildMs).toString();
        List summaryLines = Lists.listOf(timingLines);

        LinkedHashMap resultMap;
        try {
            int ci = targetMasks.colorMorphologyDilationKernelSize;
            int ei = targetMasks.colorMorphologyErosionKernelSize;
            int kept = filteredMasks.getTotalRetainedComponentCount();
            int total = filteredMasks.getTotalComponentCount();
            // Locale.US keeps the decimal point a dot whatever the device locale is. For example,
            // a quality score of 87.26 formats as "87.3".
            String scorePart = String.format(
                    Locale.US,
                    "%.1f",
                    Arrays.copyOf(new Object[]{Double.valueOf(measureThreeColorResult.qualityScore)}, 1));
            String scorePart2 = String.format(
                    Locale.US,
                    "%.1f",
                    Arrays.copyOf(new Object[]{Double.valueOf(measureRedYellowResult.qualityScore)}, 1));
            String part1 = "\u6d4b\u8bd54\u5df2\u5b8c\u6210\uff1a06\u533a\u57df\u5185\u5bf9\u4e09\u8272\u3001\u7ea2\u9ec4\u3001\u9ec4\u8272\u5206\u522b\u72ec\u7acb\u6267\u884c\u9762\u79ef\u5dee\u6700\u5c0f\u692d\u5706\u62df\u5408";
            String part2 = part1 + " / \u4e09\u8272\u7ba1\u7ebf=\u4e32\u884c / \u81a8\u80c0\u6838="
                    + ci + "x" + ci;
            String part3 = part2 + " / \u8150\u8680\u6838="
                    + ei + "x" + ei;
            String part4 = part3 + " / \u9ec4\u8272\u8d8515%\u5220\u9664="
                    + yellowAreaRemovedComponents;
            String part5 = part4 + " / \u4e09\u8272\u7ec4\u4ef6="
                    + kept + "/" + total;
            String part6 = part5 + " / \u4e09\u8272\u533a\u57df="
                    + validRegions + "/" + rawRegions;
            String part7 = part6 + " / \u9ec4\u8272\u5360\u4f18\u5220\u9664="
                    + yellowDominantRemoved;
            String part8 = part7 + " / \u8d28\u91cf\u5206 \u4e09\u8272="
                    + scorePart + " / \u7ea2\u9ec4=" + scorePart2;
            String summary = part8 + " / \u9ec4\u8272=" + String.format(
                    Locale.US,
                    "%.1f",
                    Arrays.copyOf(new Object[]{Double.valueOf(measureYellowResult.qualityScore)}, 1))
                    + " / \u9ec4\u8272V\u4e0b\u9650=70";

            // Counts how many of the three fits found an ellipse, so the value is between 0 and 3.
            int validEllipseCount = 0;
            for (Object o : Lists.listOf(new EllipseFitResult[]{measureThreeColorResult, measureRedYellowResult, measureYellowResult})) {
                EllipseFitResult e = (EllipseFitResult) o;
                if (e.ellipse != null) validEllipseCount++;
            }

            double iouScore = measureThreeColorResult.iou;
            Ellipse ellipse = measureThreeColorResult.ellipse;
            // centerX stays null when the three-color fit found no ellipse. The map then carries
            // null rather than a default coordinate.
            Double centerX = ellipse != null ? Double.valueOf(ellipse.center.x) : null;
            // IoU is stored both as a fraction and as a percentage. For example, 0.82 becomes
            // 82.0.
            Double iouPct = Double.valueOf(measureThreeColorResult.iou * 100.0);
            // wallStart was taken before frame initialization and decoding, so the total time
            // passed on covers the whole run.
            Long startTime = Long.valueOf(wallStart);
            resultMap = buildResultMap(this, bestOverlay, summary, validEllipseCount, iouScore,
                    "android-opencv-test4-three-independent-xor-area-ellipse-fits", centerX, iouPct,
                    userDebugImages, startTime, summaryLines, 256);
        } finally {
            // Debug images and intermediate masks are released once the result map is built
            int size = userDebugImages.size();
            int i = 0;
            while (i < size) {
                Object item = userDebugImages.get(i);
                i++;
                ((DebugImage) item).image.release();
            }
            measureResults.releaseAll();
            largest06.release();
            mask05b.release();
            candidateYellowMask.release();
            candidateRedMask.release();
            candidateBlueMask.release();
            // The segmentation result is released separately from the filtered candidate masks
            // above, since those are distinct Mats returned by the filter step.
            releaseCache(targetMasks);
            grayImage.release();
        }
        return resultMap;
    }

    /**
     * Estimates one ellipse for the nonzero pixels of src. Candidates come from pixel moments,
     * from fits of the contour with the greatest Geometry.b value, from that contour's bounding
     * box, and from rescaled copies of each. Duplicates are dropped, the rest are scored, and the
     * top three are refined.
     */
    public final Test4EllipseSearchResult detectCircles(Mat src) {
        ArrayList ellipses = new ArrayList();
        int w = src.cols();
        int h = src.rows();
        byte[] bytes = toByteArray(src);
        long count = 0;
        double sumX = 0.0;
        double sumY = 0.0;
        int p = 0;
        // p advances once per pixel in row order, so bytes must hold exactly one byte per pixel, w
        // per row, with no row padding. Any nonzero byte counts as a set pixel.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((bytes[p] & 0xFF) != 0) {
                    count++;
                    sumX += x;
                    sumY += y;
                }
                p++;
            }
        }

        // Moment-based ellipse estimate from the distribution of set pixels
        EllipseParams centroid = null;
        // At least five set pixels are needed. With fewer, centroid stays null and this estimate
        // is absent from the candidates.
        if (count >= 5L) {
            double cx = sumX / count;
            double cy = sumY / count;
            double varX = 0.0;
            double varY = 0.0;
            double cov = 0.0;
            p = 0;
            for (int y2 = 0; y2 < h; y2++) {
                for (int x2 = 0; x2 < w; x2++) {
                    if ((bytes[p] & 0xFF) != 0) {
                        double dx = x2 - cx;
                        double dy = y2 - cy;
                        varX += dx * dx;
                        varY += dy * dy;
                        cov += dx * dy;
                    }
                    p++;
                }
            }

            varX /= count;
            varY /= count;
            cov /= count;
            double diff = varX - varY;
            double tmp = Math.sqrt(Math.max(0.0, Math.pow(cov, 2.0) * 4.0 + Math.pow(diff, 2.0)));
            // l1 and l2 are the eigenvalues of the covariance matrix [[varX, cov], [cov, varY]].
            // The max with zero absorbs small negative results from floating-point rounding.
            double l1 = Math.max(0.0, (varX + varY + tmp) * 0.5);
            double l2 = Math.max(0.0, (varX + varY - tmp) * 0.5);
            // An eigenvalue at or below 0.25 means an axis of 2 px or less. A line-like or
            // single-point blob therefore yields no moment estimate.
            if (!(l1 <= 0.25) && !(l2 <= 0.25)) {
                // This is the major-axis angle in degrees, in the range -90 to 90. With cov = 0
                // and varX >= varY it is 0, so width runs along x.
                double angle = Math.atan2(cov * 2.0, diff) * 0.5 * 180.0 / Math.PI;
                // A uniformly filled ellipse with full axis length L has variance L*L/16 along
                // that axis, so the axis length is 4*sqrt(variance). For example, a filled disk of
                // radius 10 gives varX = varY = 25 and cov = 0, so l1 = l2 = 25 and width = height
                // = 20.
                double width = Math.sqrt(l1) * 4.0;
                double height = Math.sqrt(l2) * 4.0;
                centroid = new EllipseParams(cx, cy, width, height, angle);
            }
        }

        if (centroid != null) {
            ellipses.add(centroid);
        }

        Mat clone = src.clone();
        ArrayList contours = new ArrayList();
        Mat hierarchy = new Mat();
        try {
            Imgproc.findContours(clone, contours, hierarchy, 1, Imgproc.CHAIN_APPROX_NONE);
            MatOfPoint largest = null;
            Iterator it = contours.iterator();
            if (it.hasNext()) {
                largest = (MatOfPoint) it.next();
                if (it.hasNext()) {
                    double maxArea = Geometry.b(largest);
                    do {
                        MatOfPoint next = (MatOfPoint) it.next();
                        double area = Geometry.b(next);
                        // Double.compare keeps the first of several equal values. Because it
                        // orders NaN above every number, a NaN from Geometry.b would become the
                        // maximum.
                        if (Double.compare(maxArea, area) < 0) {
                            largest = next;
                            maxArea = area;
                        }
                    } while (it.hasNext());
                }
            }

            if (largest != null) {
                Point[] pts = largest.toArray();
                // Both fits below run only with at least five points. Each sits in its own try, so
                // if one throws, the other fit and the box candidate still go ahead.
                if (pts.length >= 5) {
                    Point[] copy = Arrays.copyOf(pts, pts.length);
                    ByteBuffer2 mat2f = new ByteBuffer2(copy);
                    try {
                        try {
                            Ellipse ellipse = Geometry.c(mat2f);
                            ellipses.add(new EllipseParams(ellipse.center.x, ellipse.center.y,
                                    ellipse.size.width, ellipse.size.height, ellipse.angle));
                        } catch (Exception ignored) {
                        }

                        try {
                            Ellipse fallback = Geometry.e(mat2f);
                            ellipses.add(new EllipseParams(fallback.center.x, fallback.center.y,
                                    fallback.size.width, fallback.size.height, fallback.angle));
                        } catch (Exception ignored) {
                        }
                    } finally {
                        // This runs in finally, so the buffer is freed even if either fit throws.
                        mat2f.release();
                    }
                }

                Rect2 box = Geometry.a(largest);
                // Boxes one pixel wide or high are skipped. The box candidate is axis-aligned
                // (angle 0) and centred on the box; for example, x = 10 and width = 20 give
                // centerX 20.
                if (box.width > 1 && box.height > 1) {
                    ellipses.add(new EllipseParams(
                            box.x + (double) box.width * 0.5,
                            box.y + (double) box.height * 0.5,
                            (double) box.width,
                            (double) box.height,
                            0.0
                    ));
                }
            }
        } finally {
            // Every contour, the hierarchy and the clone are released here whether or not the fits
            // succeed.
            for (Object c : contours) {
                ((MatOfPoint) c).release();
            }
            hierarchy.release();
            clone.release();
        }

        double area = Core.countNonZero(src);
        ArrayList candidates = new ArrayList();
        for (Object obj : ellipses) {
            EllipseParams e = (EllipseParams) obj;
            // Candidates with either axis at or below 1 px are dropped before any scaled variants
            // are made from them.
            if (e.width <= 1.0 || e.height <= 1.0) {
                continue;
            }

            candidates.add(e);
            // This is the area of an ellipse whose full axes are width and height: pi * (width/2)
            // * (height/2).
            double ea = e.width * Math.PI * e.height * 0.25;
            // The unscaled candidate is already kept when this check skips the variants. The check
            // stops the division and square root below from running on near-zero areas.
            if (!(ea > 1.0) || !(area > 1.0)) {
                continue;
            }

            // Rescale so the ellipse area roughly matches the mask area
            double base = Math.sqrt(area / ea);
            // Scaling both axes by base makes the ellipse area equal area; the variants try 90%,
            // 100% and 110% of that. For example, area 314 and a 10 x 10 ellipse (ea about 78.5)
            // give base 2, so axes of 18, 20 and 22.
            Double[] boosts = new Double[]{0.9 * base, base, base * 1.1};
            for (Double b : Lists.listOf(boosts)) {
                double scale = b.doubleValue();
                candidates.add(EllipseParams.copy(e, 0.0, 0.0, e.width * scale, e.height * scale, 0.0, 19));
            }
        }

        // Drop candidates whose rounded geometry is identical
        ArrayList unique = new ArrayList();
        HashSet signatures = new HashSet();
        for (Object obj : candidates) {
            EllipseParams e = (EllipseParams) obj;
            // The angle is doubled before rounding, so angles are compared in half-degree steps
            // while the other fields use whole pixels.
            Integer[] sig = new Integer[]{
                    ThreadChecker.roundToInt(e.centerX),
                    ThreadChecker.roundToInt(e.centerY),
                    ThreadChecker.roundToInt(e.width),
                    ThreadChecker.roundToInt(e.height),
                    ThreadChecker.roundToInt(e.angle * 2.0)
            };
            // The signature is added as a list, which relies on the set comparing contents rather
            // than array identity. The first candidate with a given signature wins, so the moment
            // estimate beats later duplicates of it.
            if (signatures.add(Lists.listOf(sig))) {
                unique.add(e);
            }
        }

        // With no usable candidate, the result carries a null ellipse and zero counts, and no
        // scorer is created.
        if (unique.isEmpty()) {
            return new Test4EllipseSearchResult(null, 0, 0);
        }

        EllipseScorer scorer = new EllipseScorer(this, src);
        Mat sourceMat = scorer.ellipseMask;
        Mat scratchMat = scorer.overlapMask;
        try {
            ArrayList scored = new ArrayList();
            for (Object obj : unique) {
                // If normalizeBox or scoreEllipse returns null, that candidate is left out of the
                // ranking.
                EllipseParams e = normalizeBox((EllipseParams) obj,
                        src.cols(), src.rows());
                EllipseSearchCandidate candidate = null;
                if (e != null) {
                    EllipseEvaluation evaluation = scorer.scoreEllipse(e);
                    if (evaluation != null) {
                        candidate = new EllipseSearchCandidate(e, evaluation);
                    }
                }
                if (candidate != null) {
                    scored.add(candidate);
                }
            }
            List ranked = IterableUtils.sortedWith(scored, comparator);
            EllipseSearchCandidate best = null;
            // Only the three best-ranked candidates are refined. A refined candidate replaces best
            // only when isOrderedBefore returns true for it against the current best, so the
            // earlier one stays otherwise.
            for (Object obj : IterableUtils.takeFirst(3, ranked)) {
                EllipseSearchCandidate candidate = refineCandidate((EllipseSearchCandidate) obj, scorer);
                if (best == null || isOrderedBefore(candidate.evaluation, best.evaluation)) {
                    best = candidate;
                }
            }

            Ellipse bestEllipse = null;
            if (best != null) {
                bestEllipse = new Ellipse(
                        new Point(best.params.centerX, best.params.centerY),
                        new Size2(best.params.width, best.params.height),
                        best.params.angle
                );
            }

            // rankedCount counts every scored candidate, not only the three that were refined.
            int rankedCount = ranked.size();
            int tested = scorer.callCount;
            return new Test4EllipseSearchResult(bestEllipse, rankedCount, tested);
        } finally {
            // The scorer's matrices are released even when scoring or refinement throws.
            scratchMat.release();
            sourceMat.release();
        }
    }

    /**
     * Runs segmentation, colour-connection filtering, region search and three independent ellipse
     * fits on one frame. It packs the masks, fit metrics and stage timings into a single record.
     * Returns null when the blue, red or yellow mask is missing.
     */
    public final CombinedRingMaskFrame analyze(Mat gray) {
        long t0 = System.nanoTime();
        CapturedFrame.initialize();
        double avgBrightness = averageBrightness(gray);
        long wrapStart = System.nanoTime();
        PreprocessResult preprocess = wrapGray(gray, null);
        long wrapTimeMs = elapsedMs(wrapStart);
        Mat grayMat = preprocess.image;

        long segmentStart = System.nanoTime();
        RingSegmentation segmentation = segmentFrame(this, grayMat, null, null, false, 228);
        long segmentTimeMs = elapsedMs(segmentStart);
        long stage1Start = System.nanoTime();
        LinkedHashMap colorMasks = segmentation.colorMasks;
        Mat blueMask = (Mat) colorMasks.get("blue");
        // Blue, red, then yellow are checked in that order, and only the first missing mask is
        // reported.
        if (blueMask == null) {
            Requirements.fail("\u6d4b\u8bd54\u84dd\u8272Mask\u4e0d\u53ef\u7528");
        } else {
            Mat redMask = (Mat) colorMasks.get("red");
            if (redMask == null) {
                Requirements.fail("\u6d4b\u8bd54\u7ea2\u8272Mask\u4e0d\u53ef\u7528");
            } else {
                Mat yellowMask = (Mat) colorMasks.get("yellow");
                if (yellowMask == null) {
                    Requirements.fail("\u6d4b\u8bd54\u9ec4\u8272Mask\u4e0d\u53ef\u7528");
                } else {
                    Test4ColorConnectionFilterResult buildResult =
                            buildComponentResult(blueMask, redMask, yellowMask, null, true);
                    Mat combinedMask = buildResult.combinedMask;
                    Mat afterRemoveBlue = buildResult.blueMask;
                    Mat afterRemoveYellow = buildResult.yellowMask;
                    Mat afterRemoveRed = buildResult.redMask;
                    long stage1Time = elapsedMs(stage1Start);
                    long stage2Start = System.nanoTime();
                    BestRegion searchResult = findBestRegionSimple(
                            combinedMask, afterRemoveBlue, afterRemoveRed,
                            afterRemoveYellow, true);
                    Mat bestMask = searchResult.mask;
                    long stage2Time = elapsedMs(stage2Start);
                    long analyzeStart = System.nanoTime();
                    Test4IndependentEllipseFits fit = buildCandidates(bestMask, afterRemoveRed, afterRemoveYellow, 320, true);
                    long analyzeTime = elapsedMs(analyzeStart);

                    try {
                        int bestPixels = searchResult.whitePixels06;
                        // totalPixels is at least 1, so an empty frame gives areaFrac 0 instead of
                        // dividing by zero.
                        long totalPixels = Math.max(1L,
                                (long) grayMat.rows() * grayMat.cols());
                        double areaFrac = (double) bestPixels / totalPixels;
                        EllipseFitResult allFit = fit.allColors;
                        EllipseFitResult redYellowFit = fit.redYellow;
                        EllipseFitResult yellowFit = fit.yellow;
                        long overlayStart = System.nanoTime();
                        // The record carries byte arrays rather than the Mats, which the finally
                        // block releases before returning.
                        byte[] maskBytes = toByteArray(bestMask);
                        byte[] allOutlineBytes;
                        // Each outline mask is required; a missing one throws. The finally block
                        // still releases everything when that happens.
                        if (allFit.outlineMask == null) {
                            throw new IllegalArgumentException("\u6d4b\u8bd54\u4e09\u8272\u692d\u5706\u8f6e\u5ed3\u4e0d\u53ef\u7528");
                        }
                        allOutlineBytes = toByteArray(allFit.outlineMask);

                        byte[] redYellowOutlineBytes;
                        if (redYellowFit.outlineMask == null) {
                            throw new IllegalArgumentException("\u6d4b\u8bd54\u7ea2\u9ec4\u692d\u5706\u8f6e\u5ed3\u4e0d\u53ef\u7528");
                        }
                        redYellowOutlineBytes = toByteArray(redYellowFit.outlineMask);

                        byte[] yellowOutlineBytes;
                        if (yellowFit.outlineMask == null) {
                            throw new IllegalArgumentException("\u6d4b\u8bd54\u9ec4\u8272\u692d\u5706\u8f6e\u5ed3\u4e0d\u53ef\u7528");
                        }
                        yellowOutlineBytes = toByteArray(yellowFit.outlineMask);

                        long render = elapsedMs(overlayStart);
                        int tt = grayMat.cols();
                        int frameHeight = grayMat.rows();
                        boolean allGood = false;

                        Ellipse allBox = allFit.ellipse;
                        if (allBox != null) {
                            allGood = true;
                        }

                        boolean redYellowGood = false;
                        Ellipse rb = redYellowFit.ellipse;
                        if (rb != null) {
                            redYellowGood = true;
                        }

                        boolean yellowGood = false;
                        Ellipse yb = yellowFit.ellipse;
                        if (yb != null) {
                            yellowGood = true;
                        }

                        int allBestPixels = allFit.ellipseArea;
                        int allInside = allFit.intersectionArea;
                        int allOutside = allFit.missedArea;
                        int allExtra = allFit.excessArea;
                        int allRegionDiff = allFit.xorArea;
                        double allOverlap = allFit.iou;
                        double allF1 = allFit.dice;
                        double allScore = allFit.qualityScore;
                        String allLevel = qualityLevel(allFit);

                        // All five shape fields stay null when the three-colour fit found no
                        // ellipse.
                        Point cn = null;
                        Double centerXValue = null;
                        if (allBox != null) {
                            cn = allBox.center;
                        }
                        if (cn != null) {
                            centerXValue = cn.x;
                        }

                        Point cn2 = null;
                        Double centerYValue = null;
                        if (allBox != null) {
                            cn2 = allBox.center;
                        }
                        if (cn2 != null) {
                            centerYValue = cn2.y;
                        }

                        Size sz = null;
                        Double widthValue = null;
                        if (allBox != null) {
                            sz = allBox.size;
                        }
                        if (sz != null) {
                            widthValue = sz.width;
                        }

                        Size sz2 = null;
                        Double heightValue = null;
                        if (allBox != null) {
                            sz2 = allBox.size;
                        }
                        if (sz2 != null) {
                            heightValue = sz2.height;
                        }

                        Double angleValue = null;
                        if (allBox != null) {
                            angleValue = allBox.angle;
                        }

                        int searchW = allFit.searchWidth;
                        int searchH = allFit.searchHeight;
                        int candidateCount = allFit.initialCandidateCount;
                        int evalCount = allFit.evaluationCount;
                        long resizeTime = allFit.resizeMs;
                        long boxRounds = allFit.searchMs;
                        long qualTime = allFit.qualityMs;
                        long skip = allFit.finalMetricsMs;
                        long allTotalTime = allFit.elapsedMs;

                        int redYellowBestPixels = redYellowFit.xorArea;
                        int redYellowInside = redYellowFit.missedArea;
                        int redYellowOutside = redYellowFit.excessArea;
                        double redYellowOverlap = redYellowFit.iou;
                        double redYellowF1 = redYellowFit.dice;
                        double redYellowScore = redYellowFit.qualityScore;
                        String redYellowLevel = qualityLevel(redYellowFit);
                        int redYellowCandidateCount = redYellowFit.evaluationCount;
                        long redYellowResizeTime = redYellowFit.resizeMs;
                        long redYellowBoxRounds = redYellowFit.searchMs;
                        long redYellowQualTime = redYellowFit.qualityMs;
                        long redYellowSkip = redYellowFit.finalMetricsMs;
                        long redYellowTotalTime = redYellowFit.elapsedMs;

                        int yellowBestPixels = yellowFit.xorArea;
                        int yellowInside = yellowFit.missedArea;
                        int yellowOutside = yellowFit.excessArea;
                        double yellowOverlap = yellowFit.iou;
                        double yellowF1 = yellowFit.dice;
                        double yellowScore = yellowFit.qualityScore;
                        String yellowLevel = qualityLevel(yellowFit);
                        int yellowCandidateCount = yellowFit.evaluationCount;
                        long yellowResizeTime = yellowFit.resizeMs;
                        long yellowBoxRounds = yellowFit.searchMs;
                        long yellowQualTime = yellowFit.qualityMs;
                        long yellowSkip = yellowFit.finalMetricsMs;
                        long yellowTotalTime = yellowFit.elapsedMs;

                        int morphDilation = segmentation.colorMorphologyDilationKernelSize;
                        int morphErosion = segmentation.colorMorphologyErosionKernelSize;

                        int componentTotal = buildResult.getTotalComponentCount();
                        int componentRetained = buildResult.getTotalRetainedComponentCount();
                        // Removed components are the difference of the two totals; for example, 12
                        // found and 9 retained gives 3.
                        int componentRemoved = buildResult.getTotalComponentCount() - buildResult.getTotalRetainedComponentCount();
                        int yellowAreaComponentDrop = buildResult.yellowAreaRemovedComponentCount;
                        long yellowAreaPixelDrop = buildResult.yellowAreaRemovedPixelCount;

                        long yellowMaxComponentPixels = buildResult.yellowMaxComponentAreaPixels;
                        int bestComponentPixels = searchResult.rawCandidates;
                        int bestIslandPixels = searchResult.validCandidates;
                        int bestOuterPixels = searchResult.yellowDominantRemoved;
                        int bestHolePixels = searchResult.selectedArea;

                        RingSegmentationTimings rt = segmentation.timings;
                        long grayMs = rt.hsvConversionMs;
                        long blueStage = rt.colorPipelineWallMs;
                        long redStage = rt.morphologyWallMs;

                        long blueDetail = rt.blueThresholdMs;
                        long blueChecks = rt.blueAdvantageFilterMs;
                        long blueInside = rt.blueMorphologyMs;
                        // This sums the three blue sub-steps. The red and yellow totals below are
                        // summed the same way from their two parts.
                        long blueCup = blueDetail + blueChecks + blueInside;

                        long redCellsTime = rt.redThresholdMs;
                        long redOuter = rt.redMorphologyMs;
                        long redCup = redCellsTime + redOuter;

                        long yellowCup = rt.yellowThresholdMs + rt.yellowMorphologyMs;
                        long yellowColumn = rt.combinedMaskMs;
                        long maskSelect = fit.targetMaskPreparationMs;
                        // This is measured from the start of analyze up to here, so building the
                        // note and the record is not included.
                        long totalStageTime = elapsedMs(t0);

                        String stageNote = "06\u6700\u5927\u4e09\u8272\u533a\u57df / " +
                                "\u4e09\u8272\u7ba1\u7ebf=\u4e32\u884c / " +
                                "\u81a8\u80c0" + morphDilation + "px\uff0c\u968f\u540e\u8150\u8680" + morphErosion + "px / " +
                                "\u9ec4\u8272\u8d8515%\u5220\u9664=" + yellowAreaComponentDrop + " / " +
                                "05b\u5148\u4fdd\u7559\u7ea2\u8272\u8fde\u63a5\u7ed3\u679c " + componentRetained + "/" + componentTotal + " / " +
                                "\u4e09\u8272\u533a\u57df\u539f\u59cb=" + bestComponentPixels + " / " +
                                "\u9ec4\u8272\u5360\u4f18\u5220\u9664=" + bestOuterPixels + " / " +
                                "\u6709\u6548=" + bestIslandPixels + " / " +
                                "\u72ec\u7acb\u8d28\u91cf\u5206 \u4e09\u8272=" + String.format(Locale.US, "%.1f", allScore) +
                                " \u7ea2\u9ec4=" + String.format(Locale.US, "%.1f", redYellowScore) + " \u9ec4\u8272=" + String.format(Locale.US, "%.1f", yellowScore) +
                                " / \u9ec4\u8272V\u4e0b\u9650=70";

                        return new CombinedRingMaskFrame(
                                tt, frameHeight, avgBrightness,
                                maskBytes, allOutlineBytes, redYellowOutlineBytes, yellowOutlineBytes,
                                allGood, redYellowGood, yellowGood,
                                bestPixels, areaFrac,
                                allBestPixels, allInside, allOutside, allExtra, allRegionDiff,
                                allOverlap, allF1, allScore, allLevel,
                                centerXValue, centerYValue, widthValue, heightValue, angleValue,
                                searchW, searchH, candidateCount, evalCount,
                                resizeTime, boxRounds, qualTime, skip, allTotalTime,
                                redYellowBestPixels, redYellowInside, redYellowOutside,
                                redYellowOverlap, redYellowF1, redYellowScore, redYellowLevel,
                                redYellowCandidateCount, redYellowResizeTime, redYellowBoxRounds,
                                redYellowQualTime, redYellowSkip, redYellowTotalTime,
                                yellowBestPixels, yellowInside, yellowOutside,
                                yellowOverlap, yellowF1, yellowScore, yellowLevel,
                                yellowCandidateCount, yellowResizeTime, yellowBoxRounds,
                                yellowQualTime, yellowSkip, yellowTotalTime,
                                morphDilation, morphErosion, componentTotal, componentRetained,
                                componentRemoved, yellowAreaComponentDrop, yellowAreaPixelDrop,
                                yellowMaxComponentPixels,
                                bestComponentPixels, bestIslandPixels, bestOuterPixels, bestHolePixels,
                                wrapTimeMs, segmentTimeMs,
                                grayMs, blueStage, redStage,
                                blueDetail, blueChecks, blueInside, blueCup,
                                redCellsTime, redOuter, redCup,
                                rt.yellowThresholdMs, rt.yellowMorphologyMs, yellowCup,
                                yellowColumn, stage1Time, stage2Time, maskSelect, analyzeTime, render,
                                totalStageTime, stageNote
                        );
                    } finally {
                        // These releases run both on return and when any step in the try throws.
                        fit.releaseAll();
                        bestMask.release();
                        combinedMask.release();
                        afterRemoveYellow.release();
                        afterRemoveRed.release();
                        afterRemoveBlue.release();
                        releaseCache(segmentation);
                        grayMat.release();
                    }
                }
            }
        }

        return null;
    }
    /**
     * Builds text summaries and debug image lists for the detection pipeline, and scores an ellipse
     * fit against a binary mask.
     */

    /**
     * Returns five fixed lines, plus a sixth only when the model carries an error message. An
     * empty input or output shape is replaced so the line never shows an empty list.
     */
    public final ArrayList summarize(ArrowImpactYoloResult model) {
        String threadLine = "\u6a21\u578b=\u53d7\u4fdd\u62a4\u6a21\u578b / LiteRT\u5904\u7406\u5668 / " + this.index + " \u7ebf\u7a0b";
        Collection collection = model.inputShape;
        if (collection.isEmpty()) {
            // Default input shape of the detection model.
            collection = Lists.listOf(1, 640, 640, 3);
        }
        Collection collection2 = model.outputShape;
        if (collection2.isEmpty()) {
            collection2 = ColorTable.EMPTY;
        }
        String[] strArr = new String[5];
        strArr[0] = threadLine;
        strArr[1] = "\u6a21\u578b\u8f93\u5165=" + collection + " / \u8f93\u51fa=" + collection2;
        // These thresholds are fixed literals, not read from the model, so this line must be
        // edited by hand if the detector's values change. Locale.US keeps the decimal point a '.'
        // on every device locale.
        strArr[2] = "\u7f6e\u4fe1\u5ea6\u4e0d\u4f4e\u4e8e" + String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(0.2)}, 1)) + " / \u53bb\u91cd\u4ea4\u5e76\u6bd4=" + String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(0.45)}, 1)) + " / \u6700\u591a\u4fdd\u7559=24";
        strArr[3] = "\u8bc6\u522b\u843d\u70b9=" + ((List) model.detections).size();
        long modelLoadMs2 = model.modelLoadMs;
        long inputPreparationMs2 = model.inputPreparationMs;
        long inferenceMs2 = model.inferenceMs;
        long parseMs2 = model.parseMs;
        long totalMs = model.totalMs;
        StringBuilder sb53 = new StringBuilder();
        sb53.append("\u8017\u65f6\uff1a\u6a21\u578b\u52a0\u8f7d=");
        sb53.append(modelLoadMs2);
        sb53.append("ms / \u8f93\u5165\u51c6\u5907=");
        sb53.append(inputPreparationMs2);
        sb53.append("ms / \u63a8\u7406=");
        sb53.append(inferenceMs2);
        sb53.append("ms / \u89e3\u6790\u4e0e\u53bb\u91cd=");
        sb53.append(parseMs2);
        sb53.append("ms / \u603b\u8ba1=");
        sb53.append(totalMs);
        sb53.append("ms");
        strArr[4] = sb53.toString();
        ArrayList arrayList = Lists.arrayListOf(strArr);
        String errorMessage = model.errorMessage;
        // Both paths return the same list; the error line is simply appended last.
        if (errorMessage != null) {
            arrayList.add("\u9519\u8bef=" + errorMessage);
            return arrayList;
        }
        return arrayList;
    }

    /**
     * Collects the debug images in pipeline order. double1 is unboxed, so a null brightness throws
     * NullPointerException.
     */
    public final ArrayList buildDebugImages(Mat input,
     RingSegmentation segmentation,
     RingClusterDebug ringClusterDebug,
     QuadDebug quadDebug,
     List quadCorners,
     Mat warped,
     StageRecorder stageRecorder,
     Double double1,
     Test4ColorConnectionFilterResult ringBlurAndConnectResult) {
        ArrayList images = new ArrayList();
        String string = "\u4eae\u5ea6\u5747\u503c\uff08\u539f\u56fe\u3001\u53cc\u8fb9\u6ee4\u6ce2\u524d\uff09\uff1a";
        // The second line spells out the standard luma weights in B, G, R order, matching OpenCV's
        // channel order.
        List list4 = Lists.listOf(string + String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(double1.doubleValue())}, 1)) + " / 255", "\u8ba1\u7b97\u53e3\u5f84\uff1a0.114 x B\u5747\u503c + 0.587 x G\u5747\u503c + 0.299 x R\u5747\u503c");
        // The input is cloned so that this candidate does not share pixel data with later blended
        // images.
        images.add(newCandidate(this, "01_preprocessed", input.clone(), stageRecorder, list4, double1, null, 96));
        boolean morphologyEnabled = segmentation.test4ColorMorphology;
        int kernel = segmentation.colorMorphologyErosionKernelSize;
        int size = segmentation.colorMorphologyDilationKernelSize;
        boolean proximityFilter = segmentation.test4ColorMorphologySkipped;
        List maskSpecs;
        // With morphology, each color has a before and an after mask. Without it, only blue keeps
        // both, and red and yellow get single files without the a/b suffix.
        if (morphologyEnabled) {
            MaskSpec[] arrMaskSpecArr3 = new MaskSpec[6];
            arrMaskSpecArr3[0] = new MaskSpec("blue_before_morph", "02a_mask_blue_before_morph", new Scalar(255.0, 0.0, 0.0));
            arrMaskSpecArr3[1] = new MaskSpec("blue", "02b_mask_blue_after_morph", new Scalar(255.0, 0.0, 0.0));
            arrMaskSpecArr3[2] = new MaskSpec("red_before_morph", "03a_mask_red_before_morph", new Scalar(0.0, 0.0, 255.0));
            arrMaskSpecArr3[3] = new MaskSpec("red", "03b_mask_red_after_morph", new Scalar(0.0, 0.0, 255.0));
            arrMaskSpecArr3[4] = new MaskSpec("yellow_before_morph", "04a_mask_yellow_before_morph", new Scalar(0.0, 255.0, 255.0));
            arrMaskSpecArr3[5] = new MaskSpec("yellow", "04b_mask_yellow_after_morph", new Scalar(0.0, 255.0, 255.0));
            maskSpecs = Lists.listOf(arrMaskSpecArr3);
        } else {
            MaskSpec[] arrMaskSpecArr = new MaskSpec[4];
            arrMaskSpecArr[0] = new MaskSpec("blue_before_morph", "02a_mask_blue_before_morph", new Scalar(255.0, 0.0, 0.0));
            arrMaskSpecArr[1] = new MaskSpec("blue", "02b_mask_blue_after_morph", new Scalar(255.0, 0.0, 0.0));
            arrMaskSpecArr[2] = new MaskSpec("red", "03_mask_red", new Scalar(0.0, 0.0, 255.0));
            arrMaskSpecArr[3] = new MaskSpec("yellow", "04_mask_yellow", new Scalar(0.0, 255.0, 255.0));
            maskSpecs = Lists.listOf(arrMaskSpecArr);
        }
        ColorTable empty = ColorTable.EMPTY;
        Iterator specIterator = maskSpecs.iterator();

        while (specIterator.hasNext()) {
            MaskSpec spec = (MaskSpec) specIterator.next();
            String name = (String) spec.first;
            String fileName = (String) spec.second;
            Scalar color = (Scalar) spec.third;
            Mat colorMask = (Mat) segmentation.colorMasks.get(name);
            // A color missing from colorMasks produces no image, not an empty one.
            if (colorMask == null) {
                continue;
            }
            Map singleColorStages;
            Test4SingleColorProximityStage stage;
            // The filtered stage mask replaces the raw mask only for after-morph names, and only
            // when the filter result carries per-color stages.
            if (proximityFilter && !StringReplacer.endsWith(name, "_before_morph") && ringBlurAndConnectResult != null
                    && (singleColorStages = ringBlurAndConnectResult.singleColorStages) != null) {
                stage = (Test4SingleColorProximityStage) singleColorStages.get(name);
            } else {
                stage = null;
            }
            Mat matMask = stage != null ? stage.mask : colorMask;
            List details;
            // Proximity checks come before morphology checks, so when both flags are on, the
            // morphology texts never appear.
            if (proximityFilter && StringReplacer.endsWith(name, "_before_morph")) {
                details = Lists.listOf(localizeColorName(StringSearch.substringBefore(name, '_')).concat("\uff1a\u539f\u59cb\u9608\u503cMask"),
                        "\u5df2\u5173\u95ed\u5927\u6838\u81a8\u80c0\u548c\u8150\u8680",
                        "\u540c\u8272\u5206\u7ec4\u548c\u8de8\u8272\u8fde\u63a5\u7edf\u4e00\u5ef6\u540e\u4f7f\u75281.5%\u8fb9\u754c\u8ddd\u79bb\u89c4\u5219");
            } else if (proximityFilter && stage != null) {
                String title = localizeColorName(name).concat("\uff1a\u540c\u8272\u90bb\u8fd1\u4e0e\u788e\u7247\u6570\u91cf\u7b5b\u9009\u540e\u7684Mask");
                Double distance;
                double distancePx;
                // A missing distance is shown as 0.0 px rather than omitted.
                if (ringBlurAndConnectResult != null && (distance = ringBlurAndConnectResult.proximityDistancePixels) != null) {
                    distancePx = distance;
                } else {
                    distancePx = 0.0;
                }
                String[] lines = new String[7];
                lines[0] = title;
                lines[1] = "\u540c\u8272\u8fb9\u754c\u8ddd\u79bb\u4e0d\u5927\u4e8e\u77ed\u8fb91.5% (" + String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(distancePx)}, 1)) + "px)";
                lines[2] = "\u4e34\u65f6\u62d3\u6251\u534a\u5f84=\u77ed\u8fb90.75%\uff1b\u663e\u793a\u7684\u4ecd\u662f\u539f\u59cb\u50cf\u7d20";
                lines[3] = "\u903b\u8f91\u7ec4\u5305\u542b\u8d85\u8fc72000 \u4e2a\u539f\u59cb8\u8fde\u901a\u7ec4\u4ef6\u65f6\u6574\u7ec4\u5220\u9664";
                lines[4] = "\u539f\u59cb\u7ec4\u4ef6=" + stage.sourceComponentCount + " / \u903b\u8f91\u7ec4=" + stage.logicalGroupCount + " / \u4fdd\u7559=" + stage.retainedLogicalGroupCount;
                lines[5] = "\u56e0\u788e\u7247\u8fc7\u591a\u5220\u9664\u7684\u903b\u8f91\u7ec4=" + stage.fragmentedRejectedGroupCount + " / \u5220\u9664\u539f\u59cb\u7ec4\u4ef6=" + stage.fragmentedRejectedSourceComponentCount + " / \u5220\u9664\u50cf\u7d20=" + stage.fragmentedRejectedPixelCount;
                lines[6] = "\u5355\u4e2a\u903b\u8f91\u7ec4\u5305\u542b\u7684\u6700\u5927\u539f\u59cb\u7ec4\u4ef6\u6570=" + stage.maximumSourceComponentsInGroup;
                // Only yellow gets the two extra lines about the area-based removal.
                details = IterableUtils.plus(Lists.listOf(lines),
                        name.equals("yellow")
                        ? Lists.listOf("\u9ec4\u8272\u903b\u8f91\u7ec4\u9762\u79ef\u5927\u4e8e\u6574\u56fe15%\u65f6\u5220\u9664",
                        "\u56e0\u9ec4\u8272\u9762\u79ef\u8fc7\u5927\u5220\u9664\u7684\u903b\u8f91\u7ec4=" + stage.areaRejectedGroupCount + " / \u5220\u9664\u50cf\u7d20=" + stage.areaRejectedPixelCount)
                        : (List) empty);
            } else if (proximityFilter) {
                details = Lists.listOf(localizeColorName(name).concat("\uff1a\u65e0\u5f62\u6001\u5b66\u7684\u539f\u59cbMask\u56de\u9000\u7ed3\u679c"),
                        "\u5f53\u524d\u8c03\u8bd5\u8def\u5f84\u672a\u63d0\u4f9b\u540c\u8272\u90bb\u8fd1\u7b5b\u9009\u7ed3\u679c");
            } else if (morphologyEnabled && StringReplacer.endsWith(name, "_before_morph")) {
                details = Lists.listOf(localizeColorName(StringSearch.substringBefore(name, '_')).concat("\uff1a\u5f62\u6001\u5b66\u524dMask"),
                        "\u4e0b\u4e00\u6b65\uff1a\u4f7f\u7528" + size + "x" + size + "\u692d\u5706\u6838\u81a8\u80c0\uff08\u77ed\u8fb92.5%\uff09",
                        "\u968f\u540e\uff1a\u4f7f\u7528" + kernel + "x" + kernel + "\u692d\u5706\u6838\u8150\u8680\uff08\u77ed\u8fb92%\uff09");
            } else if (morphologyEnabled) {
                details = Lists.listOf(localizeColorName(name).concat("\uff1a\u5f62\u6001\u5b66\u540eMask"),
                        "\u692d\u5706\u6838\u81a8\u80c0 " + size + "x" + size + "\uff08\u77ed\u8fb92.5%\uff09",
                        "\u692d\u5706\u6838\u8150\u8680 " + kernel + "x" + kernel + "\uff08\u77ed\u8fb92%\uff09");
            } else if (ValueUtils.areEqual(name, "yellow")) {
                details = Lists.listOf("\u9ec4\u8272\uff1aHSV + \u5f00\u8fd0\u7b971\u6b21/\u95ed\u8fd0\u7b972\u6b21",
                        "\u9ec4\u8272HSV\uff1aH=18..38 / S=70..255 / V=70..255");
            } else {
                details = empty;
            }
            images.add(newCandidate(this, fileName, blendMask(input, matMask, color, 0.45), stageRecorder, details, null, null, 112));
        }

        String pair7;
        if (morphologyEnabled) {
            pair7 = "05a_ring_mask_combined";
        } else {
            pair7 = "05_ring_mask_combined";
        }

        // Union of the filtered single-color masks, only when all three colors are present.
        Mat xRightHigherMat = null;
        // combined0 starts all zero, and each stage mask is folded into it in place. When the
        // condition fails, segmentation.combinedMask is shown instead.
        if (ringBlurAndConnectResult != null) {
            Map singleColorStages2 = ringBlurAndConnectResult.singleColorStages;
            if (singleColorStages2 != null && proximityFilter && singleColorStages2.size() == 3) {
                Mat combined0 = Mat.zeros(input.rows(), input.cols(), CvType.CV_8UC1);
                Iterator stageIterator = singleColorStages2.values().iterator();

                while (stageIterator.hasNext()) {
                    Test4SingleColorProximityStage stage = (Test4SingleColorProximityStage) stageIterator.next();
                    Core.bitwise_or(combined0, stage.mask, combined0);
                }
                xRightHigherMat = combined0;
            }
        }

        // The temporary union is released even if building the candidate throws.
        // segmentation.combinedMask is not released here, because it is not allocated by this
        // method.
        try {
            images.add(newCandidate(this, pair7, blendMask(input, xRightHigherMat != null ? xRightHigherMat : segmentation.combinedMask, new Scalar(0.0, 255.0, 0.0), 0.45), stageRecorder,
                    (List) (proximityFilter ? Lists.listOf("02b\u300103b\u300104b\u4e09\u5f20\u5355\u8272\u7b5b\u9009Mask\u7684\u5e76\u96c6",
                    "\u540c\u8272\u8fb9\u754c\u8ddd\u79bb\u4e0d\u5927\u4e8e\u77ed\u8fb91.5%",
                    "\u5305\u542b\u8d85\u8fc72000 \u4e2a\u539f\u59cb\u7ec4\u4ef6\u7684\u903b\u8f91\u7ec4\u5df2\u5220\u9664",
                    "\u4e34\u65f6\u62d3\u6251\u50cf\u7d20\u4e0d\u4f1a\u663e\u793a\uff0c\u4e5f\u4e0d\u4f1a\u8fdb\u5165\u692d\u5706\u62df\u5408",
                    "05b\u5f00\u59cb\u6267\u884c\u8de8\u8272\u90bb\u8fd1\u8fde\u63a5\u7b5b\u9009") : empty), null, null, 112));
        } finally {
            if (xRightHigherMat != null) {
                xRightHigherMat.release();
            }
        }

        if (ringClusterDebug != null) {
            images.add(newCandidate(this, "05b_dominant_ring_cluster", ringClusterDebug.image, stageRecorder, ringClusterDebug.details, null, null, 112));
        }

        if (quadDebug != null) {
            List initQuad = quadDebug.initQuad;
            if (initQuad != null) {
                images.add(newCandidate(this, "07_init_quad", drawLabeledPoints(input, initQuad, new Scalar(180.0, 180.0, 180.0)), stageRecorder, null, null, null, 120));
            }
            // Both caliper renderings share the same diagnostics and differ only in the two flags.
            images.add(newCandidate(this, "08_caliper_edges_no_lines", renderFrame(input, quadDebug, quadCorners, false, false), stageRecorder, buildDiagnostics(quadDebug), null, null, 112));
            images.add(newCandidate(this, "08_caliper_edges_and_lines", renderFrame(input, quadDebug, quadCorners, true, true), stageRecorder, buildDiagnostics(quadDebug), null, null, 112));
            if (quadCorners != null) {
                images.add(newCandidate(this, "09_quad_corners", drawLabeledPoints(input, quadCorners, new Scalar(0.0, 255.0, 0.0)), stageRecorder, null, null, null, 120));
            }
        }

        if (warped != null) {
            images.add(newCandidate(this, "10_warped", warped, stageRecorder, null, null, null, 120));
        }

        return images;
    }

    /**
     * Downscales the mask so its longer side is at most maxSide, finds an ellipse there, scales it
     * back, and scores it against the full-size mask. Example: 4000x3000 with maxSide 1000 gives
     * scale 0.25 and a 1000x750 working image.
     */
    public final EllipseFitResult analyze(Mat mat, int maxSide, boolean withDebugImages) {
        long startTime = System.nanoTime();
        long resizeStart = System.nanoTime();
        int width = mat.cols();
        int height = mat.rows();
        // Capped at 1.0, so images are never upscaled. A maxSide of 0 or less still yields at
        // least 1x1, because of the Math.max below.
        double min = Math.min(1.0, (double)maxSide / (double)Math.max(width, height));
        int miniWidth = Math.max(1, Rounding.roundToInt((double)width * min));
        int miniHeight = Math.max(1, Rounding.roundToInt(min * (double)height));
        int nonZeroCount = Core.countNonZero(mat);
        // Below five set pixels no search runs; the frame is reported with zero candidates and
        // zero search time.
        if (nonZeroCount < 5) {
            return createFrame(this, mat, nonZeroCount, miniWidth, miniHeight, 0, 0, elapsedMs(resizeStart), 0L, elapsedMs(startTime), withDebugImages, 944);
        }
        Mat miniMat = new Mat();
        // Copying when the size is unchanged makes miniMat always its own Mat, so the outer
        // finally can release it without touching the caller's mat.
        if (miniWidth == width && miniHeight == height) {
            mat.copyTo(miniMat);
        } else {
            Imgproc.resize(mat, miniMat, new Size2(miniWidth, miniHeight), 0.0, 0.0, 0);
        }
        long time13 = elapsedMs(resizeStart);
        try {
            long time14 = System.nanoTime();
            Test4EllipseSearchResult model = this.detectCircles(miniMat);
            long time15 = elapsedMs(time14);
            Ellipse ellipse = model.ellipse;
            if (ellipse == null) {
                return createFrame(this, mat, nonZeroCount, miniWidth, miniHeight, model.initialCandidateCount, model.evaluationCount, time13, time15, elapsedMs(startTime), withDebugImages, 768);
            }
            long time6 = System.nanoTime();

            BoundaryQuality model2 = detectCircle(miniMat, ellipse);
            long time7 = elapsedMs(time6);
            long time8 = System.nanoTime();

            // Scale the ellipse found on the downscaled image back to full resolution.
            Point point2 = new Point(((double)width / (double)miniWidth) * ellipse.center.x, ((double)height / (double)miniHeight) * ellipse.center.y);

            // Width and height are scaled by their own axis ratios; with 4000/1000 and 3000/750
            // both factors are 4.0.
            Size2 size2 = new Size2(ellipse.size.width * ((double)width / (double)miniWidth), ellipse.size.height * ((double)height / (double)miniHeight));

            Ellipse ellipse2 = new Ellipse(point2, size2, ellipse.angle);

            int i3 = CvType.CV_8UC1;

            Mat matMask = Mat.zeros(height, width, i3);

            Mat overlay;
            if (withDebugImages) {
                overlay = Mat.zeros(height, width, i3);
            } else {
                overlay = null;
            }

            Mat matAnd = new Mat();

            try {
                try {
                    Point center = ellipse2.center;

                    Size size2_2 = ellipse2.size;

                    // Half of each full axis length, never below 1 pixel, so a degenerate ellipse
                    // still marks some pixels.
                    Size2 size = new Size2(Math.max(size2_2.width * 0.5, 1.0), Math.max(size2_2.height * 0.5, 1.0));

                    double angle = ellipse2.angle;

                    Imgproc.ellipse(matMask, center, size, angle, 0.0, 360.0, new Scalar(255.0), -1, 8);

                    if (overlay != null) {
                        // Line thickness grows with the short side: 1080 gives 3, and 3000 gives
                        // 9, with a minimum of 3.
                        int i2 = Math.max(3, Math.min(width, height) / 320);

                        drawRotatedBox(overlay, ellipse2, new Scalar(255.0), i2, 8);

                        Point center3 = ellipse2.center;

                        drawCrossMarker(overlay, center3, i2);
                    }

                    Core.bitwise_and(mat, matMask, matAnd);

                    int i6 = Core.countNonZero(matMask);

                    int i7 = Core.countNonZero(matAnd);

                    // i4 counts input pixels outside matAnd, max1 counts mask pixels outside it,
                    // and max2 is their sum. The Math.max calls keep the counts non-negative.
                    int i4 = Math.max(0, nonZeroCount - i7);

                    int max1 = Math.max(0, i6 - i7);

                    int max2 = i4 + max1;

                    int i5 = nonZeroCount + i6;

                    // min1 is the union size. Example: 100 input pixels, a 120-pixel mask and an
                    // overlap of 80 give a union of 140, IoU 80/140 ≈ 0.571 and Dice 160/220 ≈
                    // 0.727.
                    double min1 = i5 - i7;

                    // Intersection over union and Dice coefficient of input pixels and ellipse mask.
                    double d;
                    double d2 = 0.0;

                    // An empty union yields 0 instead of NaN from division by zero; the Dice guard
                    // below does the same.
                    if (min1 > 0.0) {
                        d = (double)i7 / min1;
                    } else {
                        d = 0.0;
                    }

                    if (i5 > 0) {
                        d2 = (double)i7 * 2.0 / (double)i5;
                    }

                    double l = MathUtils.coerceIn(d2, 0.0, 1.0);

                    double clamp01 = model2.score;

                    // Weighted score from Dice overlap, boundary quality and arc support.
                    double boundary = l * 0.35 + clamp01 * 0.45;

                    double arcBins = model2.support * 0.2;

                    long time9 = elapsedMs(time8);

                    // With debug images, matMask and overlay are handed to the result and must not
                    // be released here; otherwise matMask is released below, and overlay is null.
                    Mat debugImage = withDebugImages ? matMask : null;

                    double d3 = MathUtils.coerceIn(d, 0.0, 1.0);

                    double d4 = MathUtils.coerceIn(d2, 0.0, 1.0);

                    EllipseFitResult result = new EllipseFitResult(ellipse2, debugImage, overlay, nonZeroCount, i6, i7, i4, max1, max2, d3, d4, clamp01, model2.p90Pixels, model2.p90MinorRadiusRatio, model2.support, model2.supportedBins, MathUtils.coerceIn((boundary + arcBins) * 100.0, 0.0, 100.0), miniWidth, miniHeight, model.initialCandidateCount, model.evaluationCount, time13, time15, time7, time9, elapsedMs(startTime));

                    if (!withDebugImages) {
                        matMask.release();
                    }

                    return result;
                } catch (Throwable t) {
                    if (overlay != null) {
                        overlay.release();
                    }
                    matMask.release();
                    throw t;
                }
            } finally {
                matAnd.release();
            }
        } finally {
            miniMat.release();
        }
    }

    /**
     * Null or blank reasons and the two known English reasons map to fixed text. Any other reason
     * is split at '-' and the parts are rejoined, each passed through CoverageFormatter, so "a-b"
     * becomes two formatted parts.
     */
    public final String describeReason(String reason) {
        if (reason != null && !StringSearch.isBlank(reason)) {
            if (!reason.equals("missing edge candidate")) {
                if (!reason.equals("adjustment limit")) {
                    return IterableUtils.joinToString(StringSearch.split(reason, new char[]{'-'}), "\u4e0e", null, null, new CoverageFormatter(12, this), 30);
                } else {
                    return "\u8fbe\u5230\u91cd\u65b0\u8c03\u6574\u4e0a\u9650";
                }
            } else {
                return "\u7f3a\u5c11\u7eb8\u8fb9\u5019\u9009";
            }
        } else {
            return "\u65e0";
        }
    }

    /**
     * Builds three independent ellipse-fit analyses of one frame: the image itself plus two
     * derived buffers. The result takes ownership of differenceBuffer and enhancedBuffer, so the
     * caller must release them through it.
     */
    public final Test4IndependentEllipseFits buildCandidates(Mat image, Mat blurred, Mat background, int level, boolean flag) {

        long gaussianStart;
        long gaussianElapsed;
        EllipseFitResult enhancedFit = null;
        EllipseFitResult maskFit = null;
        EllipseFitResult normalFit = null;
        Mat enhancedBuffer;
        Mat outputBuffer;
        Mat differenceBuffer;

        gaussianStart = System.nanoTime();
        enhancedBuffer = new Mat();

        outputBuffer = new Mat();

        differenceBuffer = new Mat();

        try {
            Core.bitwise_and(background, image, enhancedBuffer);

            Core.bitwise_or(blurred, background, outputBuffer);

            Core.bitwise_and(outputBuffer, image, differenceBuffer);
            // Only the buffer arithmetic is timed; the three analyze calls below are not included.
            gaussianElapsed = elapsedMs(gaussianStart);

            normalFit = analyze(image, level, flag);
            maskFit = analyze(differenceBuffer, level, flag);
            enhancedFit = analyze(enhancedBuffer, level, flag);

            return new Test4IndependentEllipseFits(normalFit, maskFit, enhancedFit, differenceBuffer, enhancedBuffer, gaussianElapsed);
        } catch (Throwable error) {
            // On success the returned result owns these buffers; only release them on failure.
            if (enhancedFit != null) enhancedFit.releaseMasks();
            if (maskFit != null) maskFit.releaseMasks();
            if (normalFit != null) normalFit.releaseMasks();

            // These two would have been handed to the result, so they are freed only on the
            // failure path.
            differenceBuffer.release();
            enhancedBuffer.release();
            throw error;
        } finally {
            // outputBuffer is only an intermediate for differenceBuffer, so it is released on
            // every path.
            outputBuffer.release();
        }

    }

    public final List buildDiagnostics(QuadDebug debug) {

        String candidateModelLabel;
        Map coverageDiagnostics;
        Map maskCoverageDiagnostics;
        String grayReferenceSource;

        List kSTestParams;

        List candidateDiagnostics;

        coverageDiagnostics = debug.bestTangentAngleDegByEdge;
        maskCoverageDiagnostics = debug.independentTangentScoreByEdge;

        candidateModelLabel = "候选模型：四条独立椭圆支撑切线";
        // With both coverage maps empty, the mask-scoring label is used and the config lines are
        // left out below; both choices rest on the same check.
        if (coverageDiagnostics.isEmpty() && maskCoverageDiagnostics.isEmpty())
            candidateModelLabel = "候选Mask评分：05目标包含率";

                switch (grayReferenceSource = debug.initialQuadSource) {
                    case "outer ellipse x1.06 / four independent support tangents":
                        grayReferenceSource = "外层椭圆放大1.06倍 / 四边独立支撑切线";
                        break;
                    case "outerRadius minimum bounding square":
                        grayReferenceSource = "外层半径最小包围正方形";
                        break;
                    case "caller-provided quad":
                        grayReferenceSource = "外部传入四边形";
                        break;
                    default:
                        // Reference sources without a fixed translation go through localizeLabel.
                        grayReferenceSource = localizeLabel(grayReferenceSource);
                }
                candidateDiagnostics = IterableUtils.plus(Lists.of(new String[]{"灰度图和高斯模糊：全流程只生成一次并复用", "灰度采样来源：缓存字节数组", "差分高斯与四边形评分：复用缓存数组和局部区域", candidateModelLabel, "灰色参考来源：" + grayReferenceSource, BuilderUtil.concat("参考缩放：", String.format("%.2f", Arrays.copyOf(new Object[]{debug.initialQuadScale}, 1)), "倍"), "扫描与极性：" + StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(debug.scanMode, "inside->outside", "由内向外"), "outside->inside", "由外向内"), "light->dark", "亮到暗"), "dark->light", "暗到亮"), "LAST_VALID", "保留最后有效边缘"), "reject thin dark stripe", "排除黑色细线"), "最终四边线来源：" + localizeLabel(debug.quadLineSource)}), (debug.bestTangentAngleDegByEdge.isEmpty() && debug.independentTangentScoreByEdge.isEmpty()) ? ColorTable.EMPTY : describeConfig(debug));

        List sCDiagnostics = ColorTable.EMPTY;
                // The paper-edge rule lines are added only when the scan mode contains LAST_VALID.
                if (StringSearch.contains(debug.scanMode, "LAST_VALID")) {
                    kSTestParams = Lists.of(new String[]{"纸边语义：保留所有亮到暗的差分高斯峰值，由内向外优先检查候选", "黑色细线最大宽度=max(4px，外层半径x2.5%)", "纸边持续距离=max(12px，外层半径x5%)，有效比例不低于70%", "拟合边要求卡尺跨度不低于60%，并且前段、中段、后段均有支撑", "最终四边形目标包含率仅用于评分与诊断展示，不作为通过条件", BuilderUtil.concat("最终四边形最小内角必须大于", String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(65.0)}, 1)), "度"), "最终四边形最小内角=" + ((debug.minimumInteriorAngleDeg != null) ? String.format(Locale.US, "%.2f度", Arrays.copyOf(new Object[]{debug.minimumInteriorAngleDeg.doubleValue()}, 1)) : "无") + " / 拒绝原因=" + errorMessage(debug.quadRejectionReason), "最终四边形诊断=" + ((debug.quadDiagnosticReason == null) ? "通过" : errorMessage(debug.quadDiagnosticReason)), BuilderUtil.concat("最终四边形目标包含率=", (debug.finalQuadTargetContainmentRatio != null) ? String.format(Locale.US, "%.2f%%", Arrays.copyOf(new Object[]{Double.valueOf(debug.finalQuadTargetContainmentRatio.doubleValue() * 100.0D)}, 1)) : "未评估", " / 仅统计，不作为通过条件"), "候选标记：灰色=全部 / 紫红色=被黑细线规则排除 / 橙色=被持续性规则排除", "各边覆盖跨度：" + IterableUtils.joinToString(debug.caliperSpanCoverage.entrySet(), " / ", null, null, new CoverageFormatter(13, this), 30)});
                } else {
                    kSTestParams = sCDiagnostics;
                }

                candidateDiagnostics = IterableUtils.plus(candidateDiagnostics, kSTestParams);

        CaliperProfileSummary cPS = debug.caliperProfile;
        if (cPS != null)
        {
            long longSummaryVal;
            List cPSCaliperProfiles = cPS.angleTimings;
            boolean isParallel = cPS.parallelizeEdgeSearch;
            LinkedHashMap longTimings = cPS.stageMs;
            Long kTestThreshold = (Long)longTimings.get("edge_candidate_search_wall");
            String cPSPrefix;
            // In parallel mode the measured search wall time is reported, or 0 if it was not
            // recorded. In serial mode the per-side times are summed instead.
            long longSearchWall = isParallel ? (kTestThreshold != null ? kTestThreshold.longValue() : 0L) : IterableUtils.sum(cPS.edgeSearchMs.values());
            String cPSDirs = IterableUtils.joinToString(Lists.of(new String[]{"top", "right", "bottom", "left"}), " / ", null, null, new StoreCallback(this, cPS), 30);
            // Takes the first five profiles after sorting; these are reported as the slowest
            // angles.
            String cPSTopAngles = IterableUtils.joinToString(IterableUtils.take(5, IterableUtils.sortedWith(cPSCaliperProfiles, new ProjectionFn(3))), " / ", null, null, new CoverageFormatter(14), 30);
            String cPSReport = "卡尺实测总耗时：" + cPS.totalNanos + "ms";
            String cPSMode = (isParallel) ? "固定四线程边缘线程池": "串行";
            String cPSModeReport = "纸边搜索方式：" + cPSMode;
            String cPSModeNote = "下方各阶段均为串行真实等待时间";
            if (isParallel) {
                cPSModeNote = "下方工作阶段为累计处理器时间；实测总耗时和纸边搜索墙钟为真实等待时间";
            }
            String cPSSearchLabel = "纸边候选搜索墙钟：" + longSearchWall + "ms";
            String cPSEdgeLabel = "各边搜索耗时：" + cPSDirs;
            Long longGrayGaussian = (Long)longTimings.get("gray_gaussian_blur");
            // A stage with no recorded timing is shown as 0ms instead of being omitted.
            String cPSGrayBlur = "灰度与高斯模糊：" + ((longGrayGaussian != null) ? longGrayGaussian.longValue() : 0L) + "ms";
            Long longGrayBuffer = (Long)longTimings.get("gray_buffer_copy");
            String cPSGrayBuffer = "灰度缓存复制：" + ((longGrayBuffer != null) ? longGrayBuffer.longValue() : 0L) + "ms";
            Long longSampling = (Long)longTimings.get("profile_sampling");
            String cPSSampling = "卡尺剖面采样：" + ((longSampling != null) ? longSampling.longValue() : 0L) + "ms";
            Long longDog = (Long)longTimings.get("dog_edge_detection");
            String cPSDog = "差分高斯边缘检测：" + ((longDog != null) ? longDog.longValue() : 0L) + "ms";
            Long longPoint = (Long)longTimings.get("point_filtering");
            String cPSPoint = "点筛选：" + ((longPoint != null) ? longPoint.longValue() : 0L) + "ms";
            Long longHuber = (Long)longTimings.get("huber_line_fitting");
            String cPSHuber = "Huber直线拟合：" + ((longHuber != null) ? longHuber.longValue() : 0L) + "ms";
            Long longIntersectionsVal = (Long)longTimings.get("quad_intersections");
            String cPSIntersections = "四边交点计算：" + ((longIntersectionsVal != null) ? longIntersectionsVal.longValue() : 0L) + "ms";
            Long longMaskScoringVal = (Long)longTimings.get("quad_mask_scoring");
            if (longMaskScoringVal != null) {
                longSummaryVal = longMaskScoringVal.longValue();
            } else {
                longSummaryVal = 0L;
            }
            String cPSMaskScore = "四边形Mask评分：" + longSummaryVal + "ms";

            cPSPrefix = "其他控制：" + cPS.otherMs + "ms";
            List kSTestDiagnostics = Lists.of(new String[]{cPSReport, cPSModeReport, cPSModeNote, cPSSearchLabel, cPSEdgeLabel, cPSGrayBlur, cPSGrayBuffer, cPSSampling, cPSDog, cPSPoint, cPSHuber, cPSIntersections, cPSMaskScore, cPSPrefix, "角度数=" + cPSCaliperProfiles.size() + " / 尝试=" + cPS.fitAttempts + " / 重试=" + cPS.retryAttempts + " / 成功=" + cPS.successfulAngles, "卡尺剖面=" + cPS.caliperProfiles + " / 双线性采样点=" + cPS.bilinearSamplePoints, "最慢角度：" + cPSTopAngles});
            candidateDiagnostics = IterableUtils.plus(candidateDiagnostics, kSTestDiagnostics);
        }
        return candidateDiagnostics;
    }

    /**
     * Arrow-impact inference on a 640x640 BGR warp: boxes in 640-pixel space with their stage
     * timings. A failure comes back in errorMessage with no detections, never as an exception.
     */
    public final ArrowImpactYoloResult detect(Mat warped) {
        long start = System.nanoTime();
        List inputShape = ColorTable.EMPTY;
        List outputShape = ColorTable.EMPTY;
        long modelLoadMs = 0L;
        long inputPreparationMs = 0L;
        long inferenceMs = 0L;
        long parseMs = 0L;
        try {
            synchronized (lock) {
                long loadStart = System.nanoTime();
                org.tensorflow.lite.a_2 interpreter = getInterpreter();
                FrameBuffers buffers = resolveOutputInfo(interpreter);
                modelLoadMs = elapsedMs(loadStart);
                if (buffers == null) {
                    return new ArrowImpactYoloResult(ColorTable.EMPTY, inputShape, outputShape, modelLoadMs, 0L, 0L, 0L,
                            elapsedMs(start), "\u843d\u70b9\u6a21\u578b\u5f20\u91cf\u5f62\u72b6\u4e0d\u7b26\u5408\u9884\u671f");
                }
                inputShape = buffers.indexList;
                outputShape = buffers.labelIndexList;
                long preparationStart = System.nanoTime();
                fillInputBuffer(warped, buffers);
                inputPreparationMs = elapsedMs(preparationStart);
                long inferenceStart = System.nanoTime();
                ((Buffer) buffers.outputBuffer).rewind();
                interpreter.run(buffers.inputBuffer, buffers.outputBuffer);
                ((Buffer) buffers.outputFloats).rewind();
                buffers.outputFloats.get(buffers.outputArray);
                inferenceMs = elapsedMs(inferenceStart);
                long parseStart = System.nanoTime();
                List detections = extractSegments(buffers.outputArray, buffers.indices);
                parseMs = elapsedMs(parseStart);
                return new ArrowImpactYoloResult(detections, inputShape, outputShape, modelLoadMs, inputPreparationMs,
                        inferenceMs, parseMs, elapsedMs(start), null);
            }
        } catch (Throwable error) {
            String message = error.getMessage();
            return new ArrowImpactYoloResult(ColorTable.EMPTY, inputShape, outputShape, modelLoadMs, inputPreparationMs,
                    inferenceMs, parseMs, elapsedMs(start), message != null ? message : error.toString());
        }
    }
    /**
     * Creates the interpreter lazily and caches it; later calls reuse it until release clears it.
     */
    public final org.tensorflow.lite.a_2 getInterpreter() throws IOException {

        ByteBuffer buffer;
        org.tensorflow.lite.a_2 existing = interpreter;
        if (existing != null) return existing;

        Context ctx = this.context;

        // Memory-map the bundled model directly from the asset file.
        try (AssetFileDescriptor descriptor = ctx.getAssets().openFd("flutter_assets/assets/models/arrow_impact_detector.tflite")) {
            // The buffer is mapped from the asset's start offset for its declared length because
            // the asset sits inside a larger file. The mapping stays valid after the channel and
            // descriptor close.
            try (FileChannel channel = new FileInputStream(descriptor.getFileDescriptor()).getChannel()) {
                buffer = channel.map(FileChannel.MapMode.READ_ONLY, descriptor.getStartOffset(), descriptor.getDeclaredLength()).order(ByteOrder.nativeOrder());
            }
        }

        InterpreterOptions options = new InterpreterOptions();
        options.threadCount = -1;
        options.delegates = new ArrayList<>();
        options.delegateFactories = new ArrayList<>();
        // threadCount ends up as index; the -1 set above is replaced here.
        options.threadCount = index;
        return (this.interpreter = new org.tensorflow.lite.a_2(buffer, options));
    }

    /**
     * Frees native resources. The executor and workspace are touched only if already initialized,
     * so release never creates them.
     */
    public final void release() {

        if (this.bufferB.isInitialized()) ((ExecutorService)this.bufferB.get()).shutdownNow();
        if (this.logger.isInitialized()) {
            ColorSegmentationWorkspace workspace = (ColorSegmentationWorkspace) this.logger.get();
            LinkedHashMap maps = workspace.stages;

            for (Mat mat : (Iterable<Mat>) maps.values()) {
                mat.release();
            }
            // The map is cleared after releasing its Mats so the same Mats are not released again.
            maps.clear();

            workspace.yellowMask.release();
            workspace.redMask.release();
            workspace.blueMask.release();

            workspace.morphKernel.release();
            workspace.components.releaseAll();
            workspace.labels.release();
            workspace.filtered.release();
            workspace.blueAdvantage.release();
            workspace.dilated.release();

            byte[] empty = new byte[0];
            // grayBytes is set to an empty array, not null.
            workspace.rgbaBuffer = empty;
            workspace.eroded.release();

            workspace.combined.release();

            workspace.thresholded.release();

            workspace.converted.release();

            workspace.input.release();
        }

        // listener and interpreter are cleared under the lock. After this, getInterpreter and
        // resolveOutputInfo build fresh ones.
        synchronized(this.lock) {
            FrameBuffers scaledOutput = this.listener;
            if (scaledOutput != null) {
                scaledOutput.outputMat.release();
                scaledOutput.inputMat.release();
            }

            this.listener = null;
            org.tensorflow.lite.a_2 interp = this.interpreter;
            if (interp != null) {
                interp.close();
            }

            this.interpreter = null;
        }
    }

    /**
     * Returns the cached FrameBuffers if there is one, even when a different interpreter is passed
     * in. A shape mismatch returns null and caches nothing, so the next call checks again.
     */
    public final FrameBuffers resolveOutputInfo(org.tensorflow.lite.a_2 interpreter) {
        FrameBuffers cached = this.listener;
        if (cached != null) {
            return cached;
        }

        int[] inputShape = interpreter.d().a();
        String inputError;
        // The input tensor must be exactly one 640x640 image with 3 channels. Any other shape is
        // logged and rejected.
        if (inputShape.length == 4 && inputShape[0] == 1 && inputShape[1] == 640 && inputShape[2] == 640 && inputShape[3] == 3) {
            int[] outputShape = interpreter.e().a();
            if (outputShape.length >= 3) {
                long count = 1L;
                for (int dim : outputShape) {
                    count *= dim;
                }
                // The element count must fit a positive int before the cast below. A zero or
                // negative dimension fails this check and throws rather than returning null. For
                // example, an output shape of [1, 6, 8400] gives 50400.
                if (1L <= count && count < 2147483648L) {
                    // The shapes are copied so FrameBuffers never shares arrays with the
                    // interpreter.
                    FrameBuffers info = new FrameBuffers(Arrays.copyOf(inputShape, inputShape.length), Arrays.copyOf(outputShape, outputShape.length), (int) count);
                    this.listener = info;
                    return info;
                }
                inputError = "落点模型输出数量无效：" + count;
                throw new IllegalArgumentException(inputError.toString());
            }
            String outputError = Arrays.toString(outputShape);
            Requirements.fail("落点模型输出形状不符合预期：" + outputError);
            return null;
        }
        inputError = Arrays.toString(inputShape);
        Requirements.fail("落点模型输入形状不符合预期：" + inputError);
        return null;
    }

}
