/*
 * Immutable holder for one tangent candidate: a normal angle in degrees, a score, the region used,
 * the caliper measurements, a fitted line, a span coverage and the threshold applied. Equality and
 * hashing take every field into account, comparing the doubles with Double.compare and the three
 * object fields through their own equals and hashCode.
 */
package app.vision;

import helpers.BuilderUtil;

public final class IndependentTangentCandidate {
    public final double normalAngleDeg;
    public final double score;
    public final LineCaliperRoi roi;
    public final MeasuredCalipers measured;
    public final LineFit fitted;
    public final double spanCoverage;
    public final double thresholdUsed;

    public IndependentTangentCandidate(double normalAngleDeg, double score, LineCaliperRoi roi, MeasuredCalipers measured, LineFit fitted, double spanCoverage, double thresholdUsed) {
        this.normalAngleDeg = normalAngleDeg;
        this.score = score;
        // roi, measured and fitted must be non-null, because equals and hashCode call methods on
        // them directly, unlike the null-tolerant handling in IndependentTangentQuadAttempt.
        this.roi = roi;
        this.measured = measured;
        this.fitted = fitted;
        this.spanCoverage = spanCoverage;
        this.thresholdUsed = thresholdUsed;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof IndependentTangentCandidate) {
                IndependentTangentCandidate that = (IndependentTangentCandidate) o;
                // Checks run in the order of the two leading doubles, then the three nested equals
                // calls, then the last two doubles; any mismatch falls through to false.
                int cmp = Double.compare(this.normalAngleDeg, that.normalAngleDeg);
                if (cmp == 0) {
                    cmp = Double.compare(this.score, that.score);
                    if (cmp == 0 && this.roi.equals(that.roi) && this.measured.equals(that.measured)
                            && this.fitted.equals(that.fitted)) {
                        cmp = Double.compare(this.spanCoverage, that.spanCoverage);
                        if (cmp == 0) {
                            cmp = Double.compare(this.thresholdUsed, that.thresholdUsed);
                            if (cmp == 0) return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.normalAngleDeg) * 31;
        // score and spanCoverage are folded in through BuilderUtil.mixHash with the running result
        // and 31; the other fields use the plain add-then-multiply-by-31 chain.
        result = BuilderUtil.mixHash(this.score, result, 31);
        result = (this.roi.hashCode() + result) * 31;
        result = (this.measured.hashCode() + result) * 31;
        result = (this.fitted.hashCode() + result) * 31;
        result = BuilderUtil.mixHash(this.spanCoverage, result, 31);
        return Double.hashCode(this.thresholdUsed) + result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("IndependentTangentCandidate(normalAngleDeg=");
        sb.append(this.normalAngleDeg);
        sb.append(", score=");
        sb.append(this.score);
        sb.append(", roi=");
        sb.append(this.roi);
        sb.append(", measured=");
        sb.append(this.measured);
        sb.append(", fitted=");
        sb.append(this.fitted);
        sb.append(", spanCoverage=");
        sb.append(this.spanCoverage);
        sb.append(", thresholdUsed=");
        sb.append(this.thresholdUsed);
        sb.append(')');
        return sb.toString();
    }
}
