/*
 * Holds the results of one caliper profiling run: the total and uncovered times, per-stage and
 * per-edge-search millisecond maps, the list of angle timings, and the attempt and sample
 * counters. equals compares all eleven fields. hashCode combines the same eleven fields in
 * declaration order with a multiplier of 31. toString prints each field after its label.
 */
package app.vision;

import helpers.BuilderUtil;
import hashing.FieldHashes;
import java.util.LinkedHashMap;
import java.util.List;

public final class CaliperProfileSummary {
    /**
     * Despite the name, this holds whole milliseconds: CaliperProfileCollector.buildSummary passes
     * its totalMs value here, and toString prints it under the totalMs label.
     */
    public final long totalNanos;
    /**
     * The map and list references are stored as passed in, with no copy made in this constructor.
     */
    public final LinkedHashMap stageMs;
    public final long otherMs;
    public final List angleTimings;
    public final int fitAttempts;
    public final int retryAttempts;
    public final int successfulAngles;
    public final int caliperProfiles;
    public final long bilinearSamplePoints;
    public final boolean parallelizeEdgeSearch;
    public final LinkedHashMap edgeSearchMs;

    public CaliperProfileSummary(long totalNanos, LinkedHashMap stageMs, long otherMs, List angleTimings, int fitAttempts, int retryAttempts, int successfulAngles, int caliperProfiles, long bilinearSamplePoints, boolean parallelizeEdgeSearch, LinkedHashMap edgeSearchMs) {
        this.totalNanos = totalNanos;
        this.stageMs = stageMs;
        this.otherMs = otherMs;
        this.angleTimings = angleTimings;
        this.fitAttempts = fitAttempts;
        this.retryAttempts = retryAttempts;
        this.successfulAngles = successfulAngles;
        this.caliperProfiles = caliperProfiles;
        this.bilinearSamplePoints = bilinearSamplePoints;
        this.parallelizeEdgeSearch = parallelizeEdgeSearch;
        this.edgeSearchMs = edgeSearchMs;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CaliperProfileSummary)) return false;
        CaliperProfileSummary other = (CaliperProfileSummary) o;
        // The maps and the list are compared by content through their own equals methods, so two
        // maps with the same entries in a different order still count as equal.
        return totalNanos == other.totalNanos &&
               this.stageMs.equals(other.stageMs) &&
               otherMs == other.otherMs &&
               angleTimings.equals(other.angleTimings) &&
               fitAttempts == other.fitAttempts &&
               retryAttempts == other.retryAttempts &&
               successfulAngles == other.successfulAngles &&
               caliperProfiles == other.caliperProfiles &&
               bilinearSamplePoints == other.bilinearSamplePoints &&
               parallelizeEdgeSearch == other.parallelizeEdgeSearch &&
               edgeSearchMs.equals(other.edgeSearchMs);
    }

    @Override
    public final int hashCode() {
        // The inline steps add a field's hash and then multiply by 31; for the other fields, the
        // helper calls receive the running value and 31. The last map's hash is added without a
        // final multiply.
        int h1 = Long.hashCode(totalNanos) * 31;
        h1 = (stageMs.hashCode() + h1) * 31;
        int h2 = FieldHashes.mixLong(otherMs, h1, 31);
        h2 = (angleTimings.hashCode() + h2) * 31;
        h2 = BuilderUtil.mixInt(fitAttempts, h2, 31);
        h2 = BuilderUtil.mixInt(retryAttempts, h2, 31);
        h2 = BuilderUtil.mixInt(successfulAngles, h2, 31);
        h2 = BuilderUtil.mixInt(caliperProfiles, h2, 31);
        h2 = FieldHashes.mixLong(bilinearSamplePoints, h2, 31);
        h2 = (Boolean.hashCode(parallelizeEdgeSearch) + h2) * 31;
        return edgeSearchMs.hashCode() + h2;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CaliperProfileSummary(totalMs=");
        // The millisecond total is appended right after the totalMs label written in the
        // constructor call above.
        builder.append(totalNanos);
        builder.append(", stageMs=").append(stageMs);
        BuilderUtil.appendLabeledLong(builder, ", otherMs=", otherMs, ", angleTimings=");
        builder.append(angleTimings)
            .append(", fitAttempts=").append(fitAttempts)
            .append(", retryAttempts=");
        FieldHashes.appendInts(builder, retryAttempts, ", successfulAngles=", successfulAngles, ", caliperProfiles=");
        builder.append(caliperProfiles)
            .append(", bilinearSamplePoints=").append(bilinearSamplePoints)
            .append(", parallelizeEdgeSearch=").append(parallelizeEdgeSearch)
            .append(", edgeSearchMs=").append(edgeSearchMs)
            .append(")");
        return builder.toString();
    }
}
