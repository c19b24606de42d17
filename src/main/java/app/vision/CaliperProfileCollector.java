/*
 * Collects timing data and counters for one caliper profiling run and turns them into a
 * CaliperProfileSummary. After a step finishes, callers pass its start timestamp from
 * System.nanoTime to addStageTime or addAngleTiming. Stage times that share a name are added
 * together, while each angle timing is stored as a separate entry. buildSummary measures the total
 * time since construction, reports the part not covered by stages as "other", and converts every
 * value to whole milliseconds.
 */
package app.vision;

import collections.IterableUtils;
import collections.MapUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CaliperProfileCollector {
    public final boolean parallelizeEdgeSearch;
    /**
     * Nanoseconds subtracted from the summed stage time in buildSummary before the uncovered
     * remainder is computed; the subtraction is clamped so it never goes below zero.
     */
    public long stageNanosBaseline;
    public final long startNanos;
    public final LinkedHashMap stageNanos;
    public final ArrayList angleTimings;
    public int fitAttempts;
    public int retryAttempts;
    public int successfulAngles;
    public int caliperProfiles;
    public long bilinearSamplePoints;
    public final LinkedHashMap edgeSearchNanos;

    public CaliperProfileCollector(boolean parallelizeEdgeSearch) {
        this.parallelizeEdgeSearch = parallelizeEdgeSearch;
        this.startNanos = System.nanoTime();
        this.stageNanos = new LinkedHashMap<>();
        this.angleTimings = new ArrayList<>();
        this.edgeSearchNanos = new LinkedHashMap<>();
    }

    public final void addStageTime(String name, Long startNanos) {
        // A null start means the step was not timed, so nothing is recorded; a negative elapsed
        // value is clamped to zero below.
        if (startNanos == null) return;
        long elapsed = Math.max(0L, System.nanoTime() - startNanos);
        LinkedHashMap map = this.stageNanos;
        Long existing = (Long) map.get(name);
        map.put(name, (existing != null ? existing : 0L) + elapsed);
    }

    public final void addAngleTiming(double angleDegrees, Long startNanos) {
        if (startNanos == null) return;
        // The result is truncated to whole milliseconds, so an angle that took 1.9 ms is stored as
        // 1.
        long elapsed = Math.max(0L, (System.nanoTime() - startNanos) / 1_000_000L);
        AngleTiming timing = new AngleTiming(angleDegrees, elapsed);
        this.angleTimings.add(timing);
    }

    public final CaliperProfileSummary buildSummary() {
        long totalNanos = Math.max(0L, System.nanoTime() - this.startNanos);
        LinkedHashMap map = this.stageNanos;
        long stageSum = IterableUtils.sumLongs(map.values());
        long stageTotal = Math.max(0L, stageSum - this.stageNanosBaseline);
        long totalMs = totalNanos / 1_000_000L;
        LinkedHashMap stageMs = new LinkedHashMap(MapUtils.capacityFor(map.size()));
        for (Object entryObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            long nanos = ((Number) entry.getValue()).longValue();
            // Each stage is truncated on its own, so the per-stage milliseconds can add up to less
            // than the truncated total of all stages.
            stageMs.put(entry.getKey(), Long.valueOf(nanos / 1_000_000L));
        }
        // Example: a total of 50 ms with stages of 30 ms and 12 ms and a zero baseline gives other
        // = 8 ms; if the stages add up to more than the total, other is clamped to 0.
        long otherNanos = Math.max(0L, totalNanos - stageTotal);
        long otherMs = otherNanos / 1_000_000L;
        List angleTimingsSnapshot = IterableUtils.copyList(this.angleTimings);
        LinkedHashMap map2 = this.edgeSearchNanos;
        LinkedHashMap edgeSearchMs = new LinkedHashMap(MapUtils.capacityFor(map2.size()));
        for (Object entryObj : map2.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            long nanos = ((Number) entry.getValue()).longValue();
            edgeSearchMs.put(entry.getKey(), Long.valueOf(nanos / 1_000_000L));
        }
        // The first argument is already in milliseconds, even though the matching field in the
        // summary is named totalNanos.
        return new CaliperProfileSummary(
            totalMs, stageMs, otherMs, angleTimingsSnapshot,
            this.fitAttempts, this.retryAttempts, this.successfulAngles,
            this.caliperProfiles, this.bilinearSamplePoints,
            this.parallelizeEdgeSearch, edgeSearchMs
        );
    }
}
