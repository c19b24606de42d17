/*
 * Callable that searches one named edge over a list of angles. For each angle it builds a rotated
 * box from the ellipse, tolerance and edge name, tries to fit an edge candidate at the base
 * threshold and, if that yields nothing, once more at a lowered threshold, collecting each success
 * into an EdgeSearchResult. When a profiler is supplied, attempts, retries, successful angles and
 * per-angle timing go into a collector created for this call and returned in the result.
 */
package app.vision;

import collections.Lists;
import geometry.Ellipse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class EdgeSearchTask implements Callable {
    public final QuadDetector detector;
    public final String edgeName;
    public final List angles;
    public final Ellipse image;
    public final double tolerance;
    public final GrayImageBuffer buffer;
    public final CaliperParams baseParams;
    public final double threshold;
    public final CaliperProfileCollector profiler;
    public final List quad;

    public EdgeSearchTask(QuadDetector detector, String edgeName, List angles, Ellipse image, double tolerance, GrayImageBuffer buffer, CaliperParams baseParams, double threshold, CaliperProfileCollector profiler, List quad) {
        this.detector = detector;
        this.edgeName = edgeName;
        this.angles = angles;
        this.image = image;
        this.tolerance = tolerance;
        this.buffer = buffer;
        this.baseParams = baseParams;
        this.threshold = threshold;
        this.profiler = profiler;
        this.quad = quad;
    }

    @Override
    public final Object call() {
        CaliperProfileCollector profiler;
        if (this.profiler != null) {
            // The passed profiler acts only as a switch; a new collector is created so this call's
            // counts start at zero and are kept apart from other calls.
            profiler = new CaliperProfileCollector(false);
        } else {
            profiler = null;
        }

        long taskStart = System.nanoTime();
        ArrayList candidates = new ArrayList();
        Iterator iterator = this.angles.iterator();

        while (iterator.hasNext()) {
            Number angleNum = (Number) iterator.next();
            double angleDeg = angleNum.doubleValue();
            // t0 stays null when profiling is off; it is read only inside profiler-guarded code.
            Long t0 = null;
            if (profiler != null) {
                t0 = System.nanoTime();
            }

            LineCaliperRoi roi = QuadDetector.toRotatedBox(this.image, angleDeg, this.tolerance, this.edgeName);
            CaliperParams baseParams = this.baseParams;
            // Retry once with a lowered threshold when the first attempt finds nothing.
            Double[] thresholdsArr = new Double[]{baseParams.threshold, Math.max(1.0, baseParams.threshold * 0.75)};
            // For a base threshold of 8 the list is [8, 6]; for 1.2 it is [1.2, 1.0] because the
            // retry is clamped at 1.0, and for 0.5 the retry value 1.0 is higher than the first.
            List thresholds = Lists.listOf(thresholdsArr);
            IndependentTangentCandidate candidate = null;
            int index = 0;

            Iterator thresholdIter = thresholds.iterator();
            while (thresholdIter.hasNext()) {
                Number th = (Number) thresholdIter.next();
                // index counts the failed attempts so far, so only the second pass is counted as a
                // retry.
                boolean retried = index > 0;
                double th2 = th.doubleValue();
                if (profiler != null) {
                    profiler.fitAttempts += 1;
                    if (retried) {
                        profiler.retryAttempts += 1;
                    }
                }

                // The current threshold is handed to CaliperParams.copy, so baseParams itself is
                // left unchanged between attempts.
                CaliperParams params = CaliperParams.copy(baseParams, th2, 1048567);
                // The first non-null candidate ends the threshold loop; if both attempts return
                // null, candidate stays null and the angle adds nothing.
                candidate = QuadDetector.evaluateEdgeCandidate(this.buffer, roi, angleDeg, params, this.threshold, profiler, this.quad, false);
                if (candidate != null) {
                    break;
                }
                index++;
            }

            if (candidate != null) {
                if (profiler != null) {
                    profiler.successfulAngles += 1;
                }
                candidates.add(candidate);
            }

            if (profiler != null) {
                profiler.addAngleTiming(angleDeg, t0);
            }
        }

        // Elapsed time covers all angles and retries and is clamped at zero.
        long elapsed = Math.max(0L, System.nanoTime() - taskStart);
        return new EdgeSearchResult(this.edgeName, candidates, profiler, elapsed);
    }
}
