/*
 * Immutable value holding a cluster's score together with four other measures, with field-by-field
 * equality, hashing and a readable toString.
 */
package app.vision;

import helpers.BuilderUtil;

public final class ClusterPriority {
    public final double score;
    public final int colorCount;
    public final double concentricity;
    public final double ratioScore;
    public final double areaShare;

    /**
     * Parameter order differs from field order, with colorCount last; since an int also fits a
     * double parameter, a misplaced count still compiles.
     */
    public ClusterPriority(double score, double concentricity, double ratioScore, double areaShare, int colorCount) {
        this.score = score;
        this.colorCount = colorCount;
        this.concentricity = concentricity;
        this.ratioScore = ratioScore;
        this.areaShare = areaShare;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClusterPriority)) {
            return false;
        }
        ClusterPriority other = (ClusterPriority) o;
        // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, unlike ==.
        if (Double.compare(score, other.score) != 0) {
            return false;
        }
        if (colorCount != other.colorCount) {
            return false;
        }
        if (Double.compare(concentricity, other.concentricity) != 0) {
            return false;
        }
        if (Double.compare(ratioScore, other.ratioScore) != 0) {
            return false;
        }
        return Double.compare(areaShare, other.areaShare) == 0;
    }

    @Override
    public final int hashCode() {
        // Starts from score's hash times 31, folds in the other fields in the order equals checks
        // them, and adds areaShare's hash last.
        int result = Double.hashCode(score) * 31;
        result = BuilderUtil.hashInt(colorCount, result, 31);
        result = BuilderUtil.hashDouble(concentricity, result, 31);
        result = BuilderUtil.hashDouble(ratioScore, result, 31);
        return Double.hashCode(areaShare) + result;
    }

    @Override
    public final String toString() {
        return "ClusterPriority(score=" + score + ", colorCount=" + colorCount + ", concentricity=" + concentricity
                + ", ratioScore=" + ratioScore + ", areaShare=" + areaShare + ")";
    }
}
