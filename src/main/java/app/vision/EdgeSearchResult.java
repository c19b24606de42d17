/*
 * Carries the output of one edge search: the edge name, the tangent candidates found over its
 * angles, an optional profiling collector and the elapsed time measured with System.nanoTime.
 * Equality covers all four fields, with profiler allowed to be null.
 */
package app.vision;

import checks.Strings;

import java.util.ArrayList;

public final class EdgeSearchResult {
    public final String edgeName;
    public final ArrayList candidates;
    public final CaliperProfileCollector profiler;
    public final long elapsedNanos;

    public EdgeSearchResult(String edgeName, ArrayList candidates, CaliperProfileCollector profiler, long elapsedNanos) {
        this.edgeName = edgeName;
        this.candidates = candidates;
        this.profiler = profiler;
        this.elapsedNanos = elapsedNanos;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EdgeSearchResult)) return false;
        EdgeSearchResult that = (EdgeSearchResult) other;
        // elapsedNanos takes part in equality, so two searches with the same candidates but
        // different timings are unequal.
        return edgeName.equals(that.edgeName)
                && candidates.equals(that.candidates)
                && Strings.areEqual(profiler, that.profiler)
                && elapsedNanos == that.elapsedNanos;
    }

    @Override
    public final int hashCode() {
        // Accumulates with factor 31 in field order; a null profiler adds 0.
        int hash = edgeName.hashCode();
        hash = 31 * hash + candidates.hashCode();
        hash = 31 * hash + (profiler == null ? 0 : profiler.hashCode());
        return 31 * hash + Long.hashCode(elapsedNanos);
    }

    @Override
    public final String toString() {
        // Output uses the IndependentEdgeSearchResult label and prints the whole candidate list.
        StringBuilder sb = new StringBuilder();
        sb.append("IndependentEdgeSearchResult(edgeName=").append(edgeName);
        sb.append(", candidates=").append(candidates);
        sb.append(", profiler=").append(profiler);
        sb.append(", elapsedNanos=").append(elapsedNanos).append(")");
        return sb.toString();
    }
}
