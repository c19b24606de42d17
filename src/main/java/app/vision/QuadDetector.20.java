package app.vision;

import app.datastore.CoverageFormatter;
import calc.MathUtils;
import checks.ValueUtils;
import collections.ColorTable;
import collections.IterableUtils;
import collections.Lists;
import geometry.CvType;
import geometry.Ellipse;
import geometry.Point;
import geometry.Scalar;
import geometry.Size2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import numbers.Rounding;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import recording.StageRecorder;
import text.StringReplacer;
import text.StringSearch;
import tuples.MaskSpec;

/**
 * Builds text summaries and debug image lists for the detection pipeline, and scores an ellipse
 * fit against a binary mask.
 */
public final class QuadDetector {

    public final Object lock;
    public static final LinkedHashMap cache;
    public final int index;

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
        int kernel = segmentation.erodeKernelSize;
        int size = segmentation.dilateKernelSize;
        boolean proximityFilter = segmentation.proximityFilterEnabled;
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
            String name = (String) spec.name;
            String fileName = (String) spec.fileName;
            Scalar color = (Scalar) spec.color;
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
                if (ringBlurAndConnectResult != null && (distance = ringBlurAndConnectResult.sameColorDistancePx) != null) {
                    distancePx = distance;
                } else {
                    distancePx = 0.0;
                }
                String[] lines = new String[7];
                lines[0] = title;
                lines[1] = "\u540c\u8272\u8fb9\u754c\u8ddd\u79bb\u4e0d\u5927\u4e8e\u77ed\u8fb91.5% (" + String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(distancePx)}, 1)) + "px)";
                lines[2] = "\u4e34\u65f6\u62d3\u6251\u534a\u5f84=\u77ed\u8fb90.75%\uff1b\u663e\u793a\u7684\u4ecd\u662f\u539f\u59cb\u50cf\u7d20";
                lines[3] = "\u903b\u8f91\u7ec4\u5305\u542b\u8d85\u8fc72000 \u4e2a\u539f\u59cb8\u8fde\u901a\u7ec4\u4ef6\u65f6\u6574\u7ec4\u5220\u9664";
                lines[4] = "\u539f\u59cb\u7ec4\u4ef6=" + stage.rawComponentCount + " / \u903b\u8f91\u7ec4=" + stage.logicalGroupCount + " / \u4fdd\u7559=" + stage.keptGroupCount;
                lines[5] = "\u56e0\u788e\u7247\u8fc7\u591a\u5220\u9664\u7684\u903b\u8f91\u7ec4=" + stage.removedFragmentGroups + " / \u5220\u9664\u539f\u59cb\u7ec4\u4ef6=" + stage.removedFragmentComponents + " / \u5220\u9664\u50cf\u7d20=" + stage.removedFragmentPixels;
                lines[6] = "\u5355\u4e2a\u903b\u8f91\u7ec4\u5305\u542b\u7684\u6700\u5927\u539f\u59cb\u7ec4\u4ef6\u6570=" + stage.maxComponentsPerGroup;
                // Only yellow gets the two extra lines about the area-based removal.
                details = IterableUtils.plus(Lists.listOf(lines),
                        name.equals("yellow")
                        ? Lists.listOf("\u9ec4\u8272\u903b\u8f91\u7ec4\u9762\u79ef\u5927\u4e8e\u6574\u56fe15%\u65f6\u5220\u9664",
                        "\u56e0\u9ec4\u8272\u9762\u79ef\u8fc7\u5927\u5220\u9664\u7684\u903b\u8f91\u7ec4=" + stage.removedYellowGroups + " / \u5220\u9664\u50cf\u7d20=" + stage.removedYellowPixels)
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
                Mat combined0 = Mat.zeros(input.rows(), input.cols(), CvType.type);
                Iterator stageIterator = singleColorStages2.values().iterator();

                while (stageIterator.hasNext()) {
                    Test4SingleColorProximityStage stage = (Test4SingleColorProximityStage) stageIterator.next();
                    Core.d(combined0, stage.mask, combined0);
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
            Imgproc.y(mat, miniMat, new Size2(miniWidth, miniHeight), 0);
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

            int i3 = CvType.type;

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

                    Size2 size2_2 = ellipse2.size;

                    // Half of each full axis length, never below 1 pixel, so a degenerate ellipse
                    // still marks some pixels.
                    Size2 size = new Size2(Math.max(size2_2.width * 0.5, 1.0), Math.max(size2_2.height * 0.5, 1.0));

                    double angle = ellipse2.angle;

                    Imgproc.m(matMask, center, size, angle, new Scalar(255.0), -1, 8);

                    if (overlay != null) {
                        // Line thickness grows with the short side: 1080 gives 3, and 3000 gives
                        // 9, with a minimum of 3.
                        int i2 = Math.max(3, Math.min(width, height) / 320);

                        drawRotatedBox(overlay, ellipse2, new Scalar(255.0), i2, 8);

                        Point center3 = ellipse2.center;

                        drawCrossMarker(overlay, center3, i2);
                    }

                    Core.b(mat, matMask, matAnd);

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
}
