/*
 * Pairs a fitted line with the points accepted as inliers for it. line may be null, since hashCode
 * maps it to 0. inliers is dereferenced in equals and hashCode, so it must be non-null. List
 * equality is order-sensitive, so the same points in another order give a different fit.
 */
package app.vision;

import checks.ValueUtils;

import java.util.List;

public final class LineFit {
    public final Line line;

    /**
     * Raw List field, though the constructor only accepts List<Vec>.
     */
    public final List inliers;

    public LineFit(Line line, List<Vec> inliers) {
        super();
        this.line = line;
        this.inliers = inliers;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof LineFit) {
            final LineFit that = (LineFit) other;
            return ValueUtils.equal(this.line, that.line) && this.inliers.equals(that.inliers);

        }
        else return false;
    }

    @Override
    public int hashCode() {
        return inliers.hashCode() + (31 * ((line != null) ? line.hashCode() : 0));
    }

    @Override
    public String toString() {
        return new StringBuilder().append("LineFit(line=").append(this.line).append(", inliers=").append(this.inliers).append(")").toString();
    }
}
