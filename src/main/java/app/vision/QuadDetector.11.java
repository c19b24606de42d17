package app.vision;

import app.vision.base.ExecutorHolder;
import app.vision.base.KeyValue;
import app.vision.checks.ValueUtils;
import app.vision.collections.CollectionUtils;
import app.vision.collections.ColorTable;
import app.vision.collections.EmptyMapHolder;
import app.vision.collections.Lists;
import app.vision.collections.MapBuilder;
import exif.ExifReader;
import geometry.CvType;
import geometry.Ellipse;
import geometry.Point;
import geometry.Scalar;
import geometry.Size2;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import logging.Logger2;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import util.SingletonLists;

// Members used here but declared elsewhere in the class:
//   public static Test4SingleColorProximityStage convertParams(ProximityColorFilterResult)
//   public static long elapsedMs(long)
//   public static void accumulateRingMask(Mat, Mat, Mat, MatHolder)
//   public static ProximityColorFilterResult analyzeRegions(Mat, Mat, List, Long, Integer)
//   public static ProximityColorFilterResult analyzeRegionsDefault(int, List, Mat, Mat)
//   public static Mat blurWithinBounds(Mat, double)
public final class QuadDetector {
    public final ExecutorHolder logger;

    public final int index;
    public final Object lock;

    public static final LinkedHashMap cache;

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
            MatHolder matHolder) {
        Mat destination = outMask;
        // Decided before destination is replaced. It travels into the result and guards the catch,
        // so a caller-supplied outMask is never passed to q() here.
        boolean ownsDestination = outMask == null;
        if (outMask != null) {
            outMask.g(source.r(), source.d(), CvType.MASK);
            outMask.s(new Scalar(0.0));
        } else {
            destination = Mat.x(source.r(), source.d(), CvType.MASK);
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
                        ? (Scalar) rangeRule.key
                        : new Scalar(18.0, 70.0, 70);
                Scalar upper = (Scalar) rangeRule.value;
                // All rules share one inRangeMask buffer, and destination is fed back into itself,
                // so the loop allocates nothing per range.
                Core.k(hsv, lower, upper, inRangeMask);
                Core.d(destination, inRangeMask, destination);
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
                Imgproc.i(destination, destination,
                        dilateKernel,
                        new Point(-1.0, -1.0));
                if (erodeKernel == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                Imgproc.n(destination, destination,
                        erodeKernel,
                        new Point(-1.0, -1.0));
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
                unprocessedMask.q();
            }
            if (ownsDestination) {
                destination.q();
            }
            throw throwable;
        } finally {
            if (ownsScratch) {
                inRangeMask.q();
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
            // Cases 2 to 8 follow the EXIF orientation values. Cases 5 and 7 take two steps: first
            // into destination, then in place on it.
            switch (orientation) {
                case 2 -> Core.i(source, destination, 1);
                case 3 -> Core.r(source, destination, 1);
                case 4 -> Core.i(source, destination, 0);
                case 5 -> {
                    Core.t(source, destination);
                    Core.i(destination, destination, 1);
                }
                case 6 -> Core.r(source, destination, 0);
                case 7 -> {
                    Core.t(source, destination);
                    Core.i(destination, destination, 0);
                }
                case 8 -> Core.r(source, destination, 2);
                // Values outside 0 to 8 hand the unused destination to q() and return source
                // unchanged.
                default -> {
                    destination.q();
                    return source;
                }
            }
            return destination;
        } catch (Throwable throwable) {
            destination.q();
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
        double minDimension = Math.min(blue.d(), blue.r());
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
            long minPixels = Math.max(1L, (long) yellow.r() * yellow.d()) * 15L / 100L;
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

            int width = blue.r();
            int height = blue.d();
            signalMask = Mat.x(width, height, CvType.MASK);
            Core.d(blueSource, sourceImage, signalMask);
            Core.d(signalMask, yellowSource, signalMask);
            componentMask = Mat.x(blue.r(), blue.d(), CvType.MASK);
            Core.d(blueComplementResult.mask, yellowComplement, componentMask);
            Core.d(componentMask, yellowComplementResult.mask, componentMask);
            long componentFilterMs = elapsedMs(componentFilterStarted);
            long totalMs = elapsedMs(totalStarted);

            success = true;
            // Pixel counts are computed only when retainMasks is set; otherwise they are reported
            // as 0.
            int inputPixels = retainMasks ? Core.g(blue) + Core.g(red) + Core.g(yellow) : 0;
            int signalPixels = retainMasks ? Core.g(signalMask) : 0;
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
                stages = EmptyMapHolder.INSTANCE;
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
            for (Object item : CollectionUtils.nonNull(new ProximityColorFilterResult[]{
                    blueResult, redResult, yellowResult})) {
                ProximityColorFilterResult separationResult = (ProximityColorFilterResult) item;
                separationResult.mask.q();
                if (!success || !retainMasks) {
                    separationResult.source.q();
                }
            }
            // These sources are the blueSource, sourceImage and yellowSource placed in the
            // returned result, so they survive on success. Their masks never do.
            for (Object item : CollectionUtils.nonNull(new ProximityColorFilterResult[]{
                    blueComplementResult, outerResult, yellowComplementResult})) {
                ProximityColorFilterResult extractionResult = (ProximityColorFilterResult) item;
                extractionResult.mask.q();
                if (!success) {
                    extractionResult.source.q();
                }
            }
            if (yellowDistance != null) {
                yellowDistance.q();
            }
            if (redDistance != null) {
                redDistance.q();
            }
            if (blueDistance != null) {
                blueDistance.q();
            }
            // On success signalMask and componentMask belong to the returned result and are left
            // alone.
            if (!success) {
                if (componentMask != null) {
                    componentMask.q();
                }
                if (signalMask != null) {
                    signalMask.q();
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
                new CandidateGroup("all-colors", "蓝红黄三色", fits.allColors, selections.allColorsScale),
                new CandidateGroup("red-yellow", "红黄双色", fits.redYellow, selections.redYellowScale),
                new CandidateGroup("yellow", "黄色", fits.yellow, selections.yellowScale)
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
            double bestScore = bestCandidateGroup.finalEllipseResult.score;
            while (iterator.hasNext()) {
                CandidateGroup candidateGroup = iterator.next();
                double score = candidateGroup.finalEllipseResult.score;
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
            Logger2.report("Required value was null.");
            return null;
        }
        // Only the axes are divided by finalScale; center and angle are copied unchanged. Axes of
        // 200×100 at scale 0.5 become 400×200. A scale of 0 makes them infinite.
        double inverseScale = 1.0 / bestCandidateGroup.finalScale;
        Point center = detectedEllipse.center;
        Size2 detectedAxes = detectedEllipse.size;
        Ellipse analysisEllipse = new Ellipse(
                new Point(center.x, center.y),
                new Size2(detectedAxes.width * inverseScale, detectedAxes.height * inverseScale),
                detectedEllipse.angle);
        Size2 analysisAxes = analysisEllipse.size;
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

}
