/*
 * Outcome of an ellipse search: the ellipse found, the number of initial candidates and the number
 * of evaluations run. All three fields take part in equality, hashing and the text form.
 */
package app.vision;

import geometry.Ellipse;
import checks.ValueUtils;
import recording.CodecStateMapper;
import helpers.BuilderUtil;

public final class Test4EllipseSearchResult {
    /**
     * May be null. hashCode maps null to 0, and equality goes through ValueUtils.equal.
     */
    public final Ellipse ellipse;

    public final int initialCandidateCount;

    public final int evaluationCount;

    public Test4EllipseSearchResult(Ellipse ellipse, int initialCandidateCount, int evaluationCount) {
        super();
        this.ellipse = ellipse;
        this.initialCandidateCount = initialCandidateCount;
        this.evaluationCount = evaluationCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Test4EllipseSearchResult)) {
            return false;
        }
        final Test4EllipseSearchResult that = (Test4EllipseSearchResult) other;
        if (!ValueUtils.equal(this.ellipse, that.ellipse)) {
            return false;
        }
        if (this.initialCandidateCount != that.initialCandidateCount) {
            return false;
        }
        else return this.evaluationCount == that.evaluationCount;
    }

    @Override
    public int hashCode() {
        // The ellipse hash is multiplied by 31, initialCandidateCount is mixed in with
        // BuilderUtil.mixInt, and evaluationCount is added last.
        int result = ((ellipse != null) ? ellipse.hashCode() : 0) * 31;
        result = BuilderUtil.mixInt(initialCandidateCount, result, 31);
        return Integer.hashCode(evaluationCount) + result;
    }

    @Override
    public String toString() {
        // The last count and the closing parenthesis are appended through
        // CodecStateMapper.appendInt.
        return CodecStateMapper.appendInt(
            new StringBuilder().append("Test4EllipseSearchResult(ellipse=").append(this.ellipse).append(", initialCandidateCount=").append(this.initialCandidateCount).append(", evaluationCount="),
            this.evaluationCount,
            ")"
        );
    }
}
