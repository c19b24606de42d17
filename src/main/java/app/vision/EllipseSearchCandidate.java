/*
 * Immutable pair of an ellipse parameter set and its evaluation, compared by value. Two candidates
 * are equal when both parts are equal, and the hash is 31 times the params hash plus the
 * evaluation hash.
 */
package app.vision;

public final class EllipseSearchCandidate {
    public final EllipseParams params;

    public final EllipseEvaluation evaluation;

    public EllipseSearchCandidate(EllipseParams params, EllipseEvaluation evaluation) {
        this.params = params;
        this.evaluation = evaluation;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;

        if (other instanceof EllipseSearchCandidate value) {
            return params.equals(value.params) && evaluation.equals(value.evaluation);
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return 31 * params.hashCode() + evaluation.hashCode();
    }

    public final String toString() {
        return "Test4EllipseSearchCandidate(params=" + params + ", evaluation=" + evaluation + ")";
    }
}
