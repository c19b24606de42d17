package app.vision;

import collections.IterableUtils;
import collections.Lists;
import colors.ColorSpec;
import geometry.ByteBuffer2;
import geometry.Contour;
import geometry.Ellipse;
import geometry.Point;
import geometry.Rect2;
import geometry.Size2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import logging.Log2;
import opencv.CapturedFrame;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.geometry.Geometry;
import org.opencv.imgproc.Imgproc;
import sorting.Logger2;
import util.ThreadChecker;

public final class QuadDetector {

    public static volatile boolean ready;
    public static final LinkedHashMap cache;
    public final int mode;
    public final Object lock;
    public final ColorSpec colorSpec;
    public List entries;
    public final Logger2 candidateComparator;

    /**
     * Estimates one ellipse for the nonzero pixels of src. Candidates come from pixel moments,
     * from fits of the contour with the greatest Geometry.b value, from that contour's bounding
     * box, and from rescaled copies of each. Duplicates are dropped, the rest are scored, and the
     * top three are refined.
     */
    public final Test4EllipseSearchResult detectCircles(Mat src) {
        ArrayList ellipses = new ArrayList();
        int w = src.d();
        int h = src.r();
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
            Imgproc.p(clone, contours, hierarchy, 1);
            Contour largest = null;
            Iterator it = contours.iterator();
            if (it.hasNext()) {
                largest = (Contour) it.next();
                if (it.hasNext()) {
                    double maxArea = Geometry.b(largest);
                    do {
                        Contour next = (Contour) it.next();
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
                        mat2f.q();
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
                ((Contour) c).q();
            }
            hierarchy.q();
            clone.q();
        }

        double area = Core.g(src);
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
        Mat sourceMat = scorer.sourceMat;
        Mat scratchMat = scorer.scratchMat;
        try {
            ArrayList scored = new ArrayList();
            for (Object obj : unique) {
                // If normalizeBox or scoreEllipse returns null, that candidate is left out of the
                // ranking.
                EllipseParams e = normalizeBox((EllipseParams) obj,
                        src.d(), src.r());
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
            List ranked = IterableUtils.sortedWith(scored, candidateComparator);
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
            scratchMat.q();
            sourceMat.q();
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
            Log2.report("\u6d4b\u8bd54\u84dd\u8272Mask\u4e0d\u53ef\u7528");
        } else {
            Mat redMask = (Mat) colorMasks.get("red");
            if (redMask == null) {
                Log2.report("\u6d4b\u8bd54\u7ea2\u8272Mask\u4e0d\u53ef\u7528");
            } else {
                Mat yellowMask = (Mat) colorMasks.get("yellow");
                if (yellowMask == null) {
                    Log2.report("\u6d4b\u8bd54\u9ec4\u8272Mask\u4e0d\u53ef\u7528");
                } else {
                    Test4ColorConnectionFilterResult buildResult =
                            buildComponentResult(blueMask, redMask, yellowMask, null, true);
                    Mat combinedMask = buildResult.combinedMask;
                    Mat afterRemoveBlue = buildResult.blueMask;
                    Mat afterRemoveYellow = buildResult.yellowMask;
                    Mat afterRemoveRed = buildResult.redMask;
                    long stage1Time = elapsedMs(stage1Start);
                    long stage2Start = System.nanoTime();
                    RingSearchResult searchResult = findBestRegionSimple(
                            combinedMask, afterRemoveBlue, afterRemoveRed,
                            afterRemoveYellow, true);
                    Mat bestMask = searchResult.mask;
                    long stage2Time = elapsedMs(stage2Start);
                    long analyzeStart = System.nanoTime();
                    Test4IndependentEllipseFits fit = buildCandidates(bestMask, afterRemoveRed, afterRemoveYellow, 320, true);
                    long analyzeTime = elapsedMs(analyzeStart);

                    try {
                        int bestPixels = searchResult.pixelCount;
                        // totalPixels is at least 1, so an empty frame gives areaFrac 0 instead of
                        // dividing by zero.
                        long totalPixels = Math.max(1L,
                                (long) grayMat.r() * grayMat.d());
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
                        int tt = grayMat.d();
                        int frameHeight = grayMat.r();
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
                        String allLevel = qualityLabel(allFit);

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

                        Size2 sz = null;
                        Double widthValue = null;
                        if (allBox != null) {
                            sz = allBox.size;
                        }
                        if (sz != null) {
                            widthValue = sz.width;
                        }

                        Size2 sz2 = null;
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
                        String redYellowLevel = qualityLabel(redYellowFit);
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
                        String yellowLevel = qualityLabel(yellowFit);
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
                        int bestComponentPixels = searchResult.componentCount;
                        int bestIslandPixels = searchResult.innerCount;
                        int bestOuterPixels = searchResult.outerCount;
                        int bestHolePixels = searchResult.bandCount;

                        StageTimings rt = segmentation.timings;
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
                        bestMask.q();
                        combinedMask.q();
                        afterRemoveYellow.q();
                        afterRemoveRed.q();
                        afterRemoveBlue.q();
                        releaseSegmentation(segmentation);
                        grayMat.q();
                    }
                }
            }
        }

        return null;
    }
}
