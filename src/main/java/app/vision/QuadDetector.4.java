package app.vision;

import android.content.Context;
import functions.ProjectionFn;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import logging.Logger2;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import recording.StageRecorder;
import text.Concat;
import util.Checks;

/**
 * detectQuad is static and takes its detector explicitly, using it only for Gaussian kernels and
 * the edge search executor.
 */
public final class QuadDetector {
    public static volatile boolean initialized;
    public static final LinkedHashMap cache;
    public org.tensorflow.lite.a_2 model;
    public DetectorConfig config;
    public final Context context;
    public final int variant;
    public final Object lock;
    public final f9.d_2 lazyResource;
    public final f9.d_2 edgeSearchExecutor;
    public List outputs;
    public Object state;
    public final Logger2 comparator;

    /**
     * Finds the paper quadrilateral from per-side support-tangent candidates.
     * Bit 0x20 of defaultsMask drops the recorder, bit 0x40 turns diagnostics on.
     */
    public static EdgeDetection detectQuad(QuadDetector detector, Mat inputMat, Mat objectMask, ja.g_2 ellipseZone, double scale,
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
            ja.g_2 initialQuad = expandQuad(ellipseZone);
            ja.e_2 quadCenter = initialQuad.a;
            Vec imageCenter = new Vec(quadCenter.a, quadCenter.b);
            ja.i_2 quadSize = initialQuad.b;
            // The larger side of the expanded quad is the extent passed to every side search.
            double paperExtent = Math.max(quadSize.a, quadSize.b);
            LinkedHashMap initialSides = buildSideMap(initialQuad);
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
            Imgproc.g(inputMat, grayMat, 6);
            Imgproc.a(grayMat, blurredMat, new ja.i_2(3.0, 3.0));
            if (profiler != null) {
                profiler.addStageTime("gray_gaussian_blur", grayStageStart);
            }
            grayMat.q();
            Long grayBufferStart = profiler != null ? Long.valueOf(System.nanoTime()) : null;
            int grayWidth = blurredMat.d();
            int grayHeight = blurredMat.r();
            // The buffer assumes one byte per pixel. A 640 by 480 image needs 307200 bytes, and a
            // short copy throws instead of building a partial buffer.
            int grayBytes = grayWidth * grayHeight;
            byte[] grayData = new byte[grayBytes];
            int copied = blurredMat.i(0, grayData);
            if (copied != grayBytes) {
                String message = Concat.twoValues(grayBytes, copied, "Gray buffer copy incomplete: expected ", ", got ");
                throw new IllegalStateException(message.toString());
            }
            // This buffer, the kernels and initialQuad are shared by all four side tasks.
            GrayImageBuffer gray = new GrayImageBuffer(grayData, grayWidth, grayHeight);
            if (profiler != null) {
                profiler.addStageTime("gray_buffer_copy", grayBufferStart);
            }
            blurredMat.q();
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
                futures.add(((ExecutorService) detector.edgeSearchExecutor.a())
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
            g9.q_2 emptyList;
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
                        f9.b_2 conflictPair = null;
                        for (f9.b_2 corner : (List<f9.b_2>) cornerEdges()) {
                            IndependentTangentCandidate first = (IndependentTangentCandidate) selected.get(corner.o);
                            if (first != null) {
                                IndependentTangentCandidate second = (IndependentTangentCandidate) selected.get(corner.p);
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
                        Object secondEdge = conflictPair.p;
                        Object firstEdge = conflictPair.o;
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
                    IndependentTangentCandidate refined = fitCandidate(gray, candidate.roi, candidate.normalAngleDeg,
                            CaliperParams.copyWithThreshold(params, candidate.thresholdUsed, 1048567), scale, null,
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
            ja.e_2 ellipseCenter = ellipseZone.a;
            double centerX = ellipseCenter.a;
            double centerY = ellipseCenter.b;
            ja.i_2 ellipseSize = ellipseZone.b;
            double axisMajor = ellipseSize.a;
            double axisMinor = ellipseSize.b;
            double rotationDeg = ellipseZone.c;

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
            int maskTotal = Math.max(Core.g(objectMask), 1);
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
                    CaliperMeasurements measured = candidate.measured;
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
                    List fittedPoints = candidate.fitted.points;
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
}
