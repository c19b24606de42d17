package app.vision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import checks.ThreadChecker;
import collections.ColorTable;
import collections.EmptyMapHolder;
import collections.IterableUtils;
import collections.Lists;
import logging.OpenCVLogger;
import logs.Logger2;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.geometry.Geometry;
import org.opencv.imgproc.Imgproc;
import recording.StageRecorder;
import sorting.ProjectionFn;
import support.ExecutorHolder;
import support.KeyValue;
import text.Strings;
import util.Closeables;

public final class QuadDetector {
    public static volatile boolean ready;
    /**
     * Color name mapped to its list of range pairs. Iteration order fixes processing order, stage
     * numbering and the order masks are merged.
     */
    public static final LinkedHashMap cache;
    public org.tensorflow.lite.a_2 interpreter;
    public FrameBuffers listener;
    public final int index;
    public final Object lock;
    public final ExecutorHolder logger;
    public final ExecutorHolder bufferB;
    public List results;
    public Object lastResult;
    public final Logger2 comparator;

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
        if (colorWorkspace == null || (hsv = colorWorkspace.hsv) == null) {
            hsv = new Mat();
        }
        long convertStart = System.nanoTime();
        Imgproc.g(bgr, hsv, 40);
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
            morphologyKernelSize = Math.max(1, ThreadChecker.roundToInt(Math.min(bgr.d(), bgr.r()) * 0.025));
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
            dilationKernelSize = Math.max(1, ThreadChecker.roundToInt(Math.min(bgr.d(), bgr.r()) * 0.02));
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
                Mat created = Imgproc.q(2, new ja.i_2(side, side));
                kernels.put(size, created);
                cached = created;
            }
            morphologyKernel = (Mat) cached;
        } else {
            double side = morphologyKernelSize;
            morphologyKernel = Imgproc.q(2, new ja.i_2(side, side));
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
                    Mat created = Imgproc.q(2, new ja.i_2(side, side));
                    kernels.put(size, created);
                    cached = created;
                }
                dilationKernel = (Mat) cached;
            } else {
                double side = dilationKernelSize;
                dilationKernel = Imgproc.q(2, new ja.i_2(side, side));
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
                for (Object o : cache.entrySet()) {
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
                    MatHolder components = colorWorkspace != null ? colorWorkspace.components : null;
                    colorResults.add(segmentColors(bgr, hsv, key, value, debug, morph, morphologyKernel, dilationKernel, colorMask, thresholded, components));
                }
            } catch (Throwable e) {
                for (ColorSegmentationResult result : colorResults) {
                    Mat beforeMorph = result.beforeMorphMask;
                    if (beforeMorph != null) {
                        beforeMorph.q();
                    }
                    if (result.ownsMask) {
                        result.mask.q();
                    }
                }
                if (colorWorkspace == null) {
                    hsv.q();
                    if (dilationKernel != null) {
                        dilationKernel.q();
                    }
                    if (morphologyKernel != null) {
                        morphologyKernel.q();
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
                    String stage = (String) stageTime.key;
                    long nanos = ((Number) stageTime.value).longValue();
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
            for (Object o : cache.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String key = (String) entry.getKey();
                List value = (List) entry.getValue();
                long thresholdStart = System.nanoTime();
                int rows = bgr.r();
                Mat colorMask = Mat.x(rows, bgr.d(), ja.a_2.a);
                for (KeyValue range : (List<KeyValue>) value) {
                    Mat rangeMask = new Mat();
                    ja.h_2 lower;
                    // Yellow always uses a fixed lower bound.
                    if (Strings.areEqual(key, "yellow")) {
                        lower = new ja.h_2(18.0, 70.0, 70);
                    } else {
                        // Each range is a pair with the lower bound in key and the upper in value.
                        // Every range's result is merged into colorMask.
                        lower = (ja.h_2) range.key;
                    }
                    Core.k(hsv, lower, (ja.h_2) range.value, rangeMask);
                    Core.d(colorMask, rangeMask, colorMask);
                    rangeMask.q();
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
                    OpenCVLogger.fail("Required value was null.");
                    return null;
                }
                Imgproc.t(colorMask, colorMask, 2, morphologyKernel, new ja.e_2(-1.0, -1.0), 1);
                // Blue gets one iteration of the second pass, other colors get two.
                int closeIterations = key.equals("blue") ? 1 : 2;
                Imgproc.t(colorMask, colorMask, 3, morphologyKernel, new ja.e_2(-1.0, -1.0), closeIterations);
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
            combined.g(bgr.r(), bgr.d(), ja.a_2.a);
            combined.s(new ja.h_2(0.0));
        } else {
            combined = Mat.x(bgr.r(), bgr.d(), ja.a_2.a);
        }
        for (Mat colorMask : masks.values()) {
            Core.d(combined, colorMask, combined);
        }
        long combineMs = elapsedMs(combineStart);
        long candidatesStart = System.nanoTime();
        List candidates;
        if (findRingCandidates != 0) {
            int rows = bgr.r();
            int cols = bgr.d();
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
                    Imgproc.p(work, contours, hierarchy, 2);
                    for (Object o : contours) {
                        ja.d_2 contour = (ja.d_2) o;
                        double area = Geometry.b(contour);
                        if (!(area < minArea) && !(area > maxArea)) {
                            ja.e_2[] points = contour.y();
                            ja.c_2 curve = new ja.c_2(Arrays.copyOf(points, points.length));
                            ja.e_2 center = new ja.e_2();
                            float[] radiusOut = new float[1];
                            try {
                                Geometry.f(curve, center, radiusOut);
                            } finally {
                                curve.q();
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
                                    found.add(new RingCandidate(new Vec(center.a, center.b), r, key, area, circularity));
                                }
                            }
                        }
                    }
                } finally {
                    work.q();
                    hierarchy.q();
                    for (Object o : contours) {
                        ((ja.d_2) o).q();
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
                colorMask.q();
            }
            hsv.q();
            if (dilationKernel != null) {
                dilationKernel.q();
            }
            if (morphologyKernel != null) {
                morphologyKernel.q();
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
    public static void accumulateRingMask(Mat secondBgr, Mat hsv, Mat maskAccumulator, MatHolder holder) {
        MatHolder matHolder;
        if (holder == null) {
            matHolder = new MatHolder();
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
            Core.h(secondBgr, blueChannel, 0);
            Core.h(secondBgr, greenChannel, 1);
            Core.h(secondBgr, redChannel, 2);
            Core.h(hsv, saturationChannel, 1);
            Core.h(hsv, valueChannel, 2);
            Core.l(greenChannel, redChannel, greenRedMax);
            Core.n(greenChannel, redChannel, greenRedMin);
            Core.n(blueChannel, greenRedMin, channelMin);
            Core.s(blueChannel, greenRedMax, blueOverGreenRed);
            Core.s(blueChannel, channelMin, blueOverMin);
            Imgproc.z(blueOverGreenRed, blueMarginMask, 11.0);
            Imgproc.z(blueOverMin, blueSpreadMask, 19.0);
            Imgproc.z(valueChannel, brightMask, 84.0);
            Core.c(brightMask, darkMask);
            Imgproc.z(saturationChannel, saturationMask, 84.0);
            Imgproc.z(blueOverGreenRed, weakMarginMask, 19.0);
            Imgproc.z(blueOverMin, weakSpreadMask, 34.0);
            Core.o(blueOverGreenRed, new ja.h_2(4.0), scaledMargin);
            Core.f(scaledMargin, blueChannel, marginAboveBlueMask);
            Core.b(blueMarginMask, blueSpreadMask, brightBlueMask);
            Core.b(brightBlueMask, brightMask, brightBlueMask);
            Core.b(darkMask, saturationMask, darkBlueMask);
            Core.b(darkBlueMask, weakMarginMask, darkBlueMask);
            Core.b(darkBlueMask, weakSpreadMask, darkBlueMask);
            Core.b(darkBlueMask, marginAboveBlueMask, darkBlueMask);
            Core.d(brightBlueMask, darkBlueMask, blueMask);
            Core.b(maskAccumulator, blueMask, maskAccumulator);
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
            kernel = Imgproc.q(0, new ja.i_2(3.0, 3.0));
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
            long maxYellowArea = Math.max(1L, (long) yellowMask.r() * yellowMask.d()) * 15L / 100L;
            ColorTable noLinks = ColorTable.EMPTY;
            yellowResult = countComponents(yellowMask, noLinks, kernel, maxYellowArea);
            yellowFiltered = yellowResult.mask;
            redResult = countComponents(redMask, Lists.asList(new Mat[]{yellowFiltered, blueMask}), kernel, null);
            Mat redFiltered = redResult.mask;
            yellowLinkedResult = countComponents(yellowFiltered, Closeables.singletonList(redFiltered), kernel, null);
            Mat yellowLinked = yellowLinkedResult.mask;
            blueResult = countComponents(blueMask, Closeables.singletonList(redFiltered), kernel, null);
            Mat blueFiltered = blueResult.mask;
            combined = Mat.x(blueMask.r(), blueMask.d(), ja.a_2.a);
            Core.d(blueFiltered, redFiltered, combined);
            Core.d(combined, yellowLinked, combined);
            result = new Test4ColorConnectionFilterResult(blueFiltered, redFiltered, yellowLinked, combined, blueResult.componentCount, blueResult.retainedComponentCount, redResult.componentCount, redResult.retainedComponentCount, yellowResult.componentCount, yellowLinkedResult.retainedComponentCount, yellowResult.areaRejectedComponentCount, yellowResult.areaRejectedPixelCount, maxYellowArea,
                    includeDebugStats ? Core.g(blueMask) + Core.g(redMask) + Core.g(yellowMask) : 0, includeDebugStats ? Core.g(combined) : 0, null, null,
                    "component-mat", noLinks, EmptyMapHolder.EMPTY);
        } catch (Throwable e) {
            // On failure, the masks meant for the result are released before rethrowing. The
            // area-filtered yellow and a locally built kernel are released in both outcomes.
            try {
                if (combined != null) {
                    combined.q();
                }
                if (yellowLinkedResult != null) {
                    yellowLinkedResult.mask.q();
                }
                if (redResult != null) {
                    redResult.mask.q();
                }
                if (blueResult != null) {
                    blueResult.mask.q();
                }
                throw e;
            } finally {
                if (yellowResult != null) {
                    yellowResult.mask.q();
                }
                if (reusedKernel == null) {
                    kernel.q();
                }
            }
        }
        // The area-filtered yellow is only an intermediate. The result keeps the linked yellow
        // instead.
        yellowFiltered.q();
        if (reusedKernel == null) {
            kernel.q();
        }
        return result;
    }
}
