package app.vision;

import app.vision.support.ExecutorHolder;
import app.vision.support.KeyValue;
import collections.CollectionUtils2;
import collections.ColorTable;
import collections.IterableUtils;
import collections.Lists;
import collections.MapUtils;
import comparison.DistanceComparator;
import geometry.Contour;
import geometry.CvType;
import geometry.Ellipse;
import geometry.Point;
import geometry.Polygon;
import geometry.Scalar;
import geometry.Size2;
import iteration.ItemIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import mathutil.MathUtils;
import ordering.ProjectionFn;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.geometry.Geometry;
import org.opencv.imgproc.Imgproc;
import util.Closeables;

public final class QuadDetector {
    public final ExecutorHolder logger;
    public final int index;
    public final Object lock;
    public static final LinkedHashMap cache;

    /**
     * tumbu wins over y, and with neither set the result is FULL_RING.
     */
    public static RingType selectRingMode(boolean y, boolean tumbu) {
        if (tumbu) return RingType.HALF_RING_SIX;

        if (y) return RingType.HALF_RING;

        return RingType.FULL_RING;
    }

    public static Mat blendChannels(Mat r, Mat g, Mat b) {
        Mat mat = Mat.x(r.r(), r.d(), CvType.CV_8UC3);
        Scalar s = new Scalar(255.0, 0.0, 0.0);
        mat.t(s, r);
        s = new Scalar(0.0, 0.0, 255.0);
        mat.t(s, g);
        s = new Scalar(0.0, 255.0, 255.0);
        mat.t(s, b);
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
        Contour src = new Contour((Point[]) Arrays.copyOf((Point[]) arrayList.toArray(new Point[0]), arrayList.size()));
        Contour dst = new Contour(new Point(0.0, 0.0), new Point(size - 1, 0.0), new Point(size - 1, size - 1), new Point(0.0, size - 1));
        Mat matD = null;
        Mat matClone;
        try {
            matD = Geometry.d(src, dst);
            matClone = maskOut != null ? maskOut : new Mat();
            try {
                Imgproc.A(source, matClone, matD, new Size2(size, size));
            } catch (Throwable th) {
                // Only a Mat created here is released
                if (maskOut == null) {
                    matClone.q();
                }
                throw th;
            }
        } catch (Throwable th) {
            if (matD != null) {
                matD.q();
            }
            dst.q();
            src.q();
            throw th;
        }
        matD.q();
        dst.q();
        src.q();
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
                    for (Number number : (List<Number>) Lists.listOf(new Double[]{Double.valueOf(-1.0d), Double.valueOf(1.0d)})) {
                        double dDoubleValue = number.doubleValue();
                        EllipseParams ellipseParamsD = i4 != 0 ? i4 != 1 ? i4 != 2 ? i4 != 3 ? EllipseParams.copy(ellipseSearchCandidate.params, 0.0, 0.0, 0.0, 0.0, ellipseSearchCandidate.params.angle + (dDoubleValue * test4EllipseSearchStep.angleStep), 15) : EllipseParams.copy(ellipseSearchCandidate.params, 0.0, 0.0, 0.0, ellipseSearchCandidate.params.height + (test4EllipseSearchStep.sizeStep * dDoubleValue), 0.0, 23) : EllipseParams.copy(ellipseSearchCandidate.params, 0.0, 0.0, ellipseSearchCandidate.params.width + (test4EllipseSearchStep.sizeStep * dDoubleValue), 0.0, 0.0, 27) : EllipseParams.copy(ellipseSearchCandidate.params, 0.0, ellipseSearchCandidate.params.centerY + (test4EllipseSearchStep.positionStep * dDoubleValue), 0.0, 0.0, 0.0, 29) : EllipseParams.copy(ellipseSearchCandidate.params, ellipseSearchCandidate.params.centerX + (test4EllipseSearchStep.positionStep * dDoubleValue), 0.0, 0.0, 0.0, 0.0, 30);
                        EllipseParams ellipseParamsNormalizeBox = normalizeBox(ellipseParamsD, i, i2);
                        if (ellipseParamsNormalizeBox != null) {
                            EllipseEvaluation ellipseEvaluationA = scorer.evaluate(ellipseParamsNormalizeBox);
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
        double scaleX = (double) rgb.d() / 640.0;
        double scaleY = (double) rgb.r() / 640.0;
        int base = Math.min(rgb.d(), rgb.r());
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
            Imgproc.w(canvas, leftTop, rightBottom, boxColor, stroke);
            Imgproc.c(canvas, center, dot, impactColor, stroke);
            Point crossLeft = new Point(centerX - 1.5 * dot, centerY);
            Point crossRight = new Point(centerX + 1.5 * dot, centerY);
            Imgproc.s(canvas, crossLeft, crossRight, impactColor, stroke);
            Point crossTop = new Point(centerX, centerY - 1.5 * dot);
            Point crossBottom = new Point(centerX, centerY + 1.5 * dot);
            Imgproc.s(canvas, crossTop, crossBottom, impactColor, stroke);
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
        Mat overlay = Mat.x(bgr.r(), bgr.d(), bgr.w());
        overlay.t(color, mask);
        Mat out = new Mat();
        Core.a(bgr, overlay, frac, out);
        overlay.q();
        return out;
    }

    /**
     * Layers are drawn in this order, each over the previous: initial outline, edge segments,
     * point groups, sample points, marker points, fitted lines, then corners.
     */
    public static Mat renderFrame(Mat bgr, QuadDebug debug, List cornersOrNull, boolean overlayEnabled, boolean pointDebugEnabled) {
        List orderedCorners = null;
        Mat canvas = bgr.clone();
        int rows = canvas.r();
        int cols = canvas.d();

        Map rawEdgeSegmentsByEdge = debug.initialEdgeSegments;
        // Initial edge segments, when any exist, replace the initial quad outline.
        if (!rawEdgeSegmentsByEdge.isEmpty()) {
            drawPointMap(canvas, rawEdgeSegmentsByEdge, new Scalar(140.0, 140.0, 140.0), 1);
        } else {
            List quad = debug.initialQuad;
            if (quad != null) {
                Polygon contour = toPolygon(quad);
                Imgproc.u(canvas, Closeables.listOf(contour), new Scalar(140.0, 140.0, 140.0), 1);
            }
        }

        Map edgeColors = MapUtils.mapOf(new KeyValue[]{
                new KeyValue("top", new Scalar(255.0, 128.0, 0.0)),
                new KeyValue("right", new Scalar(0.0, 200.0, 255.0)),
                new KeyValue("bottom", new Scalar(255.0, 0.0, 255.0)),
                new KeyValue("left", new Scalar(0.0, 255.0, 128.0))
        });

        for (Map.Entry entry : (Set<Map.Entry>) debug.edgeSegments.entrySet()) {
            String edge = (String) entry.getKey();
            List segments = (List) entry.getValue();
            Scalar baseColor = (Scalar) edgeColors.get(edge);
            if (baseColor == null) baseColor = new Scalar(180.0, 180.0, 180.0);
            // Without a visibility list, every segment counts as visible. A list shorter than the
            // segments leaves the extra ones dimmed, and dimming scales each channel by 0.45, so
            // (255, 128, 0) becomes about (115, 58, 0).
            List visibleFlags = (List) debug.edgeSegmentVisibility.get(edge);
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
                Polygon seg = toPolygon((List) segments.get(idx));
                Imgproc.u(canvas, Closeables.listOf(seg), drawColor, 1);
            }
        }

        drawPointGroups(canvas, debug);

        for (Map.Entry entry : (Set<Map.Entry>) debug.edgeSamplePoints.entrySet()) {
            String edge = (String) entry.getKey();
            List points = (List) entry.getValue();
            Scalar col = (Scalar) edgeColors.get(edge);
            if (col == null) col = new Scalar(200.0, 200.0, 200.0);
            for (Vec pt : (List<Vec>) points) {
                Point jp = pt.toPoint();
                int radius = 2;
                Imgproc.d(canvas, jp, radius, col, -1);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) debug.edgeMarkerPoints.entrySet()) {
            String edge = (String) entry.getKey();
            List points = (List) entry.getValue();
            Scalar col = (Scalar) edgeColors.get(edge);
            if (col == null) col = new Scalar(255.0, 255.0, 255.0);
            for (Vec pt : (List<Vec>) points) {
                Point jp = pt.toPoint();
                int radius = 4;
                Imgproc.d(canvas, jp, radius, col, 1);
            }
        }

        if (overlayEnabled) {
            for (Line fitted : (List<Line>) debug.fittedLines) {
                if (fitted == null) continue;
                List clipped = clipLineToRect(fitted, cols, rows);
                // Lines that clip to fewer than two points are not drawn.
                if (clipped.size() < 2) continue;
                Imgproc.r(canvas, (Point) clipped.get(0), (Point) clipped.get(1), new Scalar(0.0, 255.0, 255.0));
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
                Polygon approx = toPolygon(orderedCorners);
                Imgproc.u(canvas, Closeables.listOf(approx), new Scalar(0.0, 255.0, 0.0), 2);
                int size = orderedCorners.size();
                for (int idx = 0; idx < size; idx++) {
                    Vec c = (Vec) orderedCorners.get(idx);
                    Point cp = c.toPoint();
                    Imgproc.d(canvas, cp, 6, new Scalar(0.0, 0.0, 255.0), -1);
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
        Imgproc.m(mat, rotatedRect.center, new Size2(Math.max(rotatedRect.size.width * 0.5, 1.0), Math.max(rotatedRect.size.height * 0.5, 1.0)), rotatedRect.angle, scalar, i, i2);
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
}
