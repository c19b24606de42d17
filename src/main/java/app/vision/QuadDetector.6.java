package app.vision;

import collections.CollectionUtils2;
import collections.Lists;
import common.ExecutorHolder;
import common.MaskSpec;
import geometry.ByteBuffer2;
import geometry.Contour;
import geometry.CvType;
import geometry.Ellipse;
import geometry.Point;
import geometry.Rect2;
import geometry.Scalar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import math.MathUtils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.geometry.Geometry;
import org.opencv.imgproc.Imgproc;
import ranges.IndexRange;
import ranges.ItemIterator;
import recording.StageRecorder;
import text.StringUtils;
import util.Closeables;

public final class QuadDetector {
    public org.tensorflow.lite.a_2 interpreter;
    public DetectorSettings settings;
    public final int kind;
    public final Object source;
    public final ExecutorHolder executorHolder;
    public Object extra;

    public static void drawPairLines(Mat mat, Map map, Scalar scalar, int i) {
        for (List list : (Collection<List>) map.values()) {
            // Only the first two points of each group are joined. Groups with fewer points draw
            // nothing.
            if (list.size() < 2) {
                continue;
            }
            Imgproc.s(mat, ((Vec) list.get(0)).toPoint(), ((Vec) list.get(1)).toPoint(), scalar, i);
        }
    }

    public static DetectionResult detectFullRing(QuadDetector detector, Mat mat, int minSize, RingType ringType,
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
            LinkedHashMap masks = segmentation.masks;
            if (activeTimings != null) {
                activeTimings.segmentMs = elapsedMs(segmentStart);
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
                Mat redYellowMask = filter.redYellowMask;
                Mat yellowMask = filter.yellowMask;
                if (activeRecorder != null) {
                    activeRecorder.capture("05b_ring_masks_connection_filtered");
                }
                Mat optionalMask = filter.optionalMask;
                Mat firstRingMask = filter.firstRingMask;
                Mat secondRingMask = filter.secondRingMask;
                // The three-mask region search is used only when the connection filter produced an
                // optional mask; otherwise the two-ring variant is used.
                if (optionalMask != null) {
                    region = findBestRegion(optionalMask, firstRingMask, secondRingMask, redYellowMask, yellowMask, keepIntermediate);
                } else {
                    region = findBestRegionSimple(firstRingMask, secondRingMask, redYellowMask, yellowMask, keepIntermediate);
                }
                if (activeTimings != null) {
                    activeTimings.regionMs = elapsedMs(regionStart);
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
                return new DetectionResult(segmentation, filter, region, fits, selection);
            } catch (Throwable e) {
                if (fits != null) {
                    fits.releaseAll();
                }
                if (region != null) {
                    region.mask.q();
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
        Imgproc.b(mat, mat2);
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
            Core.p(byteBuffer2Var, byteBuffer2Var3, c);
            int v = (int) byteBuffer2Var3.v();
            Point[] pointsVar = new Point[v];
            if (v != 0) {
                float[] g = new float[v * 2];
                byteBuffer2Var3.j(0, g);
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
                c.q();
            }
            byteBuffer2Var3.q();
            byteBuffer2Var.q();
            quadPoints.q();
            buckets2.q();
            throw th;
        }
        c.q();
        byteBuffer2Var3.q();
        byteBuffer2Var.q();
        quadPoints.q();
        buckets2.q();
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
            Imgproc.u(clone, Closeables.listOf(toPolygon(points)), _scalar, 2);
            int size = points.size();
            for (int i = 0; i < size; i++) {
                Vec vec = (Vec) points.get(i);
                Imgproc.d(clone, vec.toPoint(), 5, new Scalar(0.0, 0.0, 255.0), -1);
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
        int right = clone.d() - 1;
        // An empty image would give -1, so the far corner is held at 0.
        if (right < 0) {
            right = 0;
        }
        int bottom = clone.r() - 1;
        if (bottom < 0) {
            bottom = 0;
        }
        // Line thickness is the smaller side divided by 300, kept within 3 to 10. A side of 1080
        // gives 3; a side of 3000 gives 10.
        Imgproc.x(clone, new Point(0.0, 0.0), new Point(right, bottom), new Scalar(0.0, 0.0, 255.0), Math.max(3, Math.min(10, Math.min(clone.d(), clone.r()) / 300)));
        return clone;
    }

    public static List computeCorners(ArrayList lines) {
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
                Imgproc.d(mat, vec.toPoint(), 2, new Scalar(210.0, 210.0, 210.0), -1);
            }
        }
        Iterator groups2 = quadDebug.stripeRejectedCandidates.values().iterator();
        while (groups2.hasNext()) {
            for (Vec vec : (List<Vec>) groups2.next()) {
                Imgproc.l(mat, vec.toPoint(), new Scalar(255.0, 0.0, 255.0), 1);
            }
        }
        Iterator groups3 = quadDebug.persistenceRejectedCandidates.values().iterator();
        while (groups3.hasNext()) {
            for (Vec vec : (List<Vec>) groups3.next()) {
                Imgproc.l(mat, vec.toPoint(), new Scalar(0.0, 165.0, 255.0), 0);
            }
        }
    }

    // Maps a fit-method description to its display label; unknown descriptions are returned as they are.
    public static String localizeFitMethod(String method) {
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
        int gray = Math.max(4, Math.min(12, Math.min(mat.d(), mat.r()) / 260));
        MaskSpec[] specArr = {
                new MaskSpec(test4IndependentEllipseFits.allColors, new Scalar(255.0, 255.0, 0.0), "ALL"),
                new MaskSpec(test4IndependentEllipseFits.redYellow, new Scalar(255.0, 0.0, 255.0), "R+Y"),
                new MaskSpec(test4IndependentEllipseFits.yellow, new Scalar(0.0, 165.0, 255.0), "Y")
        };
        for (MaskSpec maskSpec : (List<MaskSpec>) Lists.listOf(specArr)) {
            EllipseFitResult ellipseFitResult = (EllipseFitResult) maskSpec.value;
            Scalar scalar = (Scalar) maskSpec.color;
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
        int max = Math.max(5, Math.min(mat.d(), mat.r()) / 140);
        Scalar scalar = new Scalar(255.0);
        Imgproc.c(mat, point, max, scalar, Math.max(2, i));
        Imgproc.s(mat, new Point(point.x - (max * 1.8d), point.y), new Point(point.x + (max * 1.8d), point.y), scalar, Math.max(2, i));
        Imgproc.s(mat, new Point(point.x, point.y - (max * 1.8d)), new Point(point.x, point.y + (max * 1.8d)), scalar, Math.max(2, i));
    }

    public static double computeOverlapScore(List outerPoints, Mat holeMask, int holeCount) {
        Contour poly = toPolygon(outerPoints);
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
            int x1 = Math.min(holeMask.d(), xmax + 2);
            int y1 = Math.min(holeMask.r(), ymax + 2);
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
            Contour relative = new Contour(output);
            Mat relMask = Mat.x(rect.height, rect.width, CvType.CV_8UC1);
            Mat maskHole = holeMask.u(rect);
            Mat intersection = new Mat();
            try {
                Imgproc.o(relMask, relative, new Scalar(255.0));
                Core.b(relMask, maskHole, intersection);
                double sum = Core.g(intersection);
                // A holeCount of 0 or less is treated as 1, so the score never divides by zero.
                int area = Math.max(holeCount, 1);
                return sum / area;
            } finally {
                intersection.q();
                maskHole.q();
                relMask.q();
                relative.q();
            }
        } finally {
            poly.q();
        }
    }

    public static void drawOutlinedCross(Mat mat, Point center, Scalar color, int thickness) {
        int radius = Math.max(7, Math.min(mat.d(), mat.r()) / 110);
        int half = thickness / 2;
        // The black disc is drawn first and is larger by max(2, half), so it shows as a rim around
        // the coloured disc.
        Imgproc.c(mat, center, Math.max(2, half) + radius, new Scalar(0.0, 0.0, 0.0), -1);
        Imgproc.c(mat, center, radius, color, -1);
        double arm = radius * 2.0;
        int outlineWidth = Math.max(5, half + 3);
        int strokeWidth = Math.max(3, half);
        // Black strokes are drawn before the coloured ones and are wider, so each colour arm ends
        // up inside a dark outline. For thickness 8: half is 4, the outline is 7 and the stroke is
        // 4.
        Imgproc.s(mat, new Point(center.x - arm, center.y), new Point(center.x + arm, center.y), new Scalar(0.0, 0.0, 0.0), outlineWidth);
        Imgproc.s(mat, new Point(center.x, center.y - arm), new Point(center.x, center.y + arm), new Scalar(0.0, 0.0, 0.0), outlineWidth);
        Imgproc.s(mat, new Point(center.x - arm, center.y), new Point(center.x + arm, center.y), color, strokeWidth);
        Imgproc.s(mat, new Point(center.x, center.y - arm), new Point(center.x, center.y + arm), color, strokeWidth);
    }

    public static void releaseResult(DetectionResult detectionResult) {
        // All four parts are expected to be present, unlike the failure path in detectFullRing,
        // which checks each one for null.
        detectionResult.ellipseFits.releaseAll();
        detectionResult.largestRegion.mask.q();
        detectionResult.connectionFilter.release();
        releaseCache(detectionResult.segmentation);
    }

    public static void putLabel(Mat mat, String text, double x, double y, Scalar color, double scale, int thickness) {
        Imgproc.v(mat, text, new Point(x, y), scale, color, thickness);
    }

    public static void releaseCache(RingSegmentation segmentation) {
        // Only the image and masks this segmentation owns are handled here. Shared buffers are
        // left to their owner.
        if (segmentation.ownsImage) {
            segmentation.image.q();
        }
        if (segmentation.ownsMasks) {
            for (Mat mat : (Collection<Mat>) segmentation.masks.values()) {
                mat.q();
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
}
