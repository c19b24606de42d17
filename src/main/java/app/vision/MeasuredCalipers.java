package app.vision;

import java.util.List;

/**
 * Caliper measurements along one side: the accepted edge points with their strengths and
 * fractional positions, the sampled profile boxes with their accepted flags, and the candidate
 * points the thin-line rules kept or rejected. All lists must be non-null.
 */
public final class MeasuredCalipers {
    public final List points;
    public final List rois;
    public final List weights;
    public final List detected;
    public final List positions;
    public final List allCandidatePoints;
    public final List stripeRejectedPoints;
    public final List persistenceRejectedPoints;

    public MeasuredCalipers(List points, List rois, List weights, List detected, List positions,
                            List allCandidatePoints, List stripeRejectedPoints, List persistenceRejectedPoints) {
        this.points = points;
        this.rois = rois;
        this.weights = weights;
        this.detected = detected;
        this.positions = positions;
        this.allCandidatePoints = allCandidatePoints;
        this.stripeRejectedPoints = stripeRejectedPoints;
        this.persistenceRejectedPoints = persistenceRejectedPoints;
    }

    public final List getPoints() {
        return this.points;
    }

    public final List getRois() {
        return this.rois;
    }

    public final List getWeights() {
        return this.weights;
    }

    public final List getDetected() {
        return this.detected;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MeasuredCalipers)) return false;
        MeasuredCalipers that = (MeasuredCalipers) other;
        return points.equals(that.points) && rois.equals(that.rois) && weights.equals(that.weights)
                && detected.equals(that.detected) && positions.equals(that.positions)
                && allCandidatePoints.equals(that.allCandidatePoints)
                && stripeRejectedPoints.equals(that.stripeRejectedPoints)
                && persistenceRejectedPoints.equals(that.persistenceRejectedPoints);
    }

    @Override
    public final int hashCode() {
        int result = points.hashCode();
        result = 31 * result + rois.hashCode();
        result = 31 * result + weights.hashCode();
        result = 31 * result + detected.hashCode();
        result = 31 * result + positions.hashCode();
        result = 31 * result + allCandidatePoints.hashCode();
        result = 31 * result + stripeRejectedPoints.hashCode();
        return 31 * result + persistenceRejectedPoints.hashCode();
    }

    @Override
    public final String toString() {
        return "MeasuredCalipers(points=" + points + ", rois=" + rois + ", weights=" + weights + ", detected=" + detected
                + ", positions=" + positions + ", allCandidatePoints=" + allCandidatePoints + ", stripeRejectedPoints="
                + stripeRejectedPoints + ", persistenceRejectedPoints=" + persistenceRejectedPoints + ")";
    }
}
