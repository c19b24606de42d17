/*
 * Holds one boundary measurement as five final values (score, p90Pixels, p90MinorRadiusRatio,
 * support and supportedBins), with equality, hashing and printing over exactly those fields and a
 * fixed bin total that is not stored.
 */
package app.vision;

import helpers.BuilderUtil;

public final class BoundaryQuality {
    public final double score;
    public final double p90Pixels;
    public final double p90MinorRadiusRatio;
    public final double support;
    public final int supportedBins;

    public BoundaryQuality(double score, double p90Pixels, double p90MinorRadiusRatio, double support, int supportedBins) {
        this.score = score;
        this.p90Pixels = p90Pixels;
        this.p90MinorRadiusRatio = p90MinorRadiusRatio;
        this.support = support;
        this.supportedBins = supportedBins;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BoundaryQuality)) return false;
        BoundaryQuality that = (BoundaryQuality) other;
        // Double.compare is used instead of ==, so two NaN values count as equal and 0.0 and -0.0
        // count as different.
        return Double.compare(this.score, that.score) == 0
                && Double.compare(this.p90Pixels, that.p90Pixels) == 0
                && Double.compare(this.p90MinorRadiusRatio, that.p90MinorRadiusRatio) == 0
                && Double.compare(this.support, that.support) == 0
                && this.supportedBins == that.supportedBins;
    }

    @Override
    public final int hashCode() {
        // The five fields are folded in declaration order with factor 31, then the hash of the
        // constant bin total is added, so the constant shifts every hash by the same amount.
        int hash = Double.hashCode(this.score) * 31;
        hash = BuilderUtil.hashDouble(this.p90Pixels, hash, 31);
        hash = BuilderUtil.hashDouble(this.p90MinorRadiusRatio, hash, 31);
        hash = BuilderUtil.hashDouble(this.support, hash, 31);
        hash = BuilderUtil.hashInt(this.supportedBins, hash, 31);
        // total bin count is fixed at 72
        return Integer.hashCode(72) + hash;
    }

    @Override
    public final String toString() {
        // The label and the totalBins entry are fixed text; totalBins is not a field and prints as
        // 72 for every instance.
        return "Test4EllipseBoundaryQuality(score=" + this.score
                + ", p90Pixels=" + this.p90Pixels
                + ", p90MinorRadiusRatio=" + this.p90MinorRadiusRatio
                + ", support=" + this.support
                + ", supportedBins=" + this.supportedBins
                + ", totalBins=72)";
    }
}
