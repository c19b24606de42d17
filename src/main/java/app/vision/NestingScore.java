/*
 * Pairs a numeric score with a cluster list as a value type, with equality and hashing based on
 * both.
 */
package app.vision;

import java.util.List;

public final class NestingScore {
    public final double score;
    public final List cluster;

    public NestingScore(double score, List cluster) {
        this.score = score;
        this.cluster = cluster;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NestingScore)) return false;
        NestingScore otherNesting = (NestingScore) other;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals in line with Double.hashCode.
        return Double.compare(this.score, otherNesting.score) == 0 &&
               this.cluster.equals(otherNesting.cluster);
    }

    @Override
    public final int hashCode() {
        return (Double.hashCode(this.score) * 31) + this.cluster.hashCode();
    }

    @Override
    public final String toString() {
        return "NestingScore(score=" + this.score + ", cluster=" + this.cluster + ")";
    }
}
