package app.vision;

import checks.ValueUtils;
import collections.CollectionUtils2;
import collections.EmptyListHolder;
import collections.IterableUtils;
import collections.Lists;
import geometry.Contour;
import geometry.CvType;
import geometry.Point;
import geometry.Scalar;
import geometry.Size2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import logging.Logger2;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import rangeutil.RangeUtils;
import ranges.IntRange;
import recording.StageRecorder;
import strings.FieldHashes;
import tuples.KeyValue;
import tuples.ValueHolder;

public final class QuadDetector {
    public static volatile boolean initialized;
    public org.tensorflow.lite.a_2 tfliteModel;
    public DetectionSettings settings;
    public final int variant;
    public final Object lock;
    public final ValueHolder primaryHolder;
    public final ValueHolder secondaryHolder;
    public List items;
    public Object state;
    public final Logger2 comparator;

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
        List<RingCandidate> matching = candidates.stream().filter(pc -> ValueUtils.equals(pc.label, key)).collect(Collectors.toList());

        ArrayList<Double> widths = new ArrayList<>(CollectionUtils2.snapshot(matching));

        for (RingCandidate pc : matching) {
            widths.add(pc.width);
        }
        List<Double> sorted = IterableUtils.sorted(widths);
        if (sorted.isEmpty()) return null;
        return median(sorted);
    }

    public static Contour toPolygon(List<Vec> quad) {
        ArrayList<Point> points = new ArrayList<>(CollectionUtils2.snapshot(quad));
        for (Vec v : quad) points.add(v.toPoint());
        Point[] arr = points.toArray(new Point[0]);
        // The Contour gets an array of its own, separate from the one taken from the list.
        Point[] copy = Arrays.copyOf(arr, arr.length);
        return new Contour(copy);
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
        Imgproc.g(gray, gray32, 6);
        Imgproc.a(gray32, grayGaussian, new Size2((double) 3, (double) 3));
        if (prof != null) prof.addStageTime("gray_gaussian_blur", grayGaussianStart);
        // The float intermediate is released once the blur has been produced.
        gray32.q();

        Long grayCopyStart = prof != null ? System.nanoTime() : null;
        int grayGaussianWidth = grayGaussian.d();
        int grayGaussianHeight = grayGaussian.r();
        // Holds one byte per pixel of the blurred image. A short copy is treated as an error
        // rather than leaving part of the buffer as zeros.
        byte[] gdb = new byte[grayGaussianWidth * grayGaussianHeight];
        int copiedCount = grayGaussian.i(0, gdb);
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
        grayGaussian.q(); // done with the Mat — accessor owns the data now

        List gaussians = detector.gaussianKernels(params.dogSigmas);
        // The area is floored at 1 so an empty mask still gives a positive area for overlap
        // scoring.
        int objectAreaPx = Math.max(Core.g(mask), 1);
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
                        params.edgeThreshold,
                        Math.max(1.0, params.edgeThreshold * 0.75)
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
                        LineCaliperRoi roi = new LineCaliperRoi(rotated.get((Integer) fP.from), rotated.get((Integer) fP.to), center, sN);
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
                        if (projPoints.size() >= 3 && (!trialParams.lastValidMode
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
                    if (fitResult.corners == null) {
                        continue;
                    }
                    quad = fitResult.corners;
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

        List<Vec> bestOverallCorners = best.corners;
        List<Vec> globalAlignedInit = best.alignedInit;
        QuadDebug finalDebug = best.debug;
        finalDebug.initQuad = globalAlignedInit;
        finalDebug.bestAngleDeg = best.angleDeg;
        finalDebug.bestScore = best.score;

        if (includeDebug) {
            finalDebug.objectMask = mask;
            finalDebug.baseInitQuad = initQuad;
            finalDebug.initialQuadScale = qs;
            finalDebug.initialQuadSource = "outerRadius minimum bounding square";
            finalDebug.scanMode = params.lastValidMode
                    ? "inside->outside / light->dark / LAST_VALID / reject thin dark stripe"
                    : params.outsideIn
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
        Mat result = Mat.x(before.r(), before.d(), CvType.CV_8UC3);
        Mat mask = new Mat();
        try {
            Core.b(before, after, mask);
            result.t(new Scalar(0.0, 255.0, 0.0), mask);
            Core.s(after, before, mask);
            result.t(new Scalar(0.0, 0.0, 255.0), mask);
            Core.s(before, after, mask);
            result.t(new Scalar(255.0, 0.0, 0.0), mask);
        } catch (Throwable e) {
            result.q();
            throw e;
        } finally {
            mask.q();
        }
        return result;
    }
}
