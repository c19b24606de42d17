/*
 * Outcome of choosing tangent lines independently: a map from integer key to chosen Line, a count
 * of adjustments, and an optional text describing a conflict left unresolved. All three fields
 * take part in equality, hashing and the text form.
 */
package app.vision;

import checks.ValueUtils;
import helpers.BuilderUtil;

import java.util.LinkedHashMap;

public final class IndependentTangentSelection {
    /**
     * LinkedHashMap keeps insertion order for iteration and toString. Map equality and hashing
     * ignore order, though, so two selections holding the same entries in different order are
     * still equal.
     */
    public final LinkedHashMap<Integer, Line> candidates;

    public final int adjustmentCount;

    /**
     * Null when there is no unresolved conflict. hashCode maps null to 0.
     */
    public final String unresolvedConflict;

    public IndependentTangentSelection(LinkedHashMap<Integer, Line> candidates, int adjustmentCount, String unresolvedConflict) {
        super();
        this.candidates = candidates;
        this.adjustmentCount = adjustmentCount;
        this.unresolvedConflict = unresolvedConflict;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof IndependentTangentSelection) {
            IndependentTangentSelection independentTangentSelection = (IndependentTangentSelection) other;
            if (this.candidates.equals(independentTangentSelection.candidates) && this.adjustmentCount == independentTangentSelection.adjustmentCount && ValueUtils.equal(this.unresolvedConflict, independentTangentSelection.unresolvedConflict)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The map hash is multiplied by 31, then the count is mixed in with BuilderUtil.mixInt,
        // then the conflict hash is added unmultiplied.
        int result = this.candidates.hashCode() * 31;
        result = BuilderUtil.mixInt(this.adjustmentCount, result, 31);
        return result + (this.unresolvedConflict == null ? 0 : this.unresolvedConflict.hashCode());
    }

    @Override
    public String toString() {
        return BuilderUtil.appendNullable(new StringBuilder().append("IndependentTangentSelection(candidates=").append(this.candidates).append(", adjustmentCount=").append(this.adjustmentCount).append(", unresolvedConflict="), this.unresolvedConflict, ")");
    }
}
