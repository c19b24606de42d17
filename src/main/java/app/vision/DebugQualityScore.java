/*
 * Immutable value holding a quality score for one label: a tone, an overall score, a verdict
 * string and three component scores for area, boundary and support. equals and hashCode cover all
 * seven fields, and toString prints them in the same order as the constructor takes them.
 */
package app.vision;

import hashing.FieldHashes;
import helpers.BuilderUtil;

public final class DebugQualityScore {
    public final double areaScore;
    public final double boundaryScore;
    public final String label;
    public final double score;
    public final double supportScore;
    public final String tone;
    public final String verdict;

    public DebugQualityScore(String str, String str2, double d, String str3, double d2, double d3, double d4) {
        this.label = str;
        this.tone = str2;
        this.score = d;
        this.verdict = str3;
        this.areaScore = d2;
        this.boundaryScore = d3;
        this.supportScore = d4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DebugQualityScore)) {
            return false;
        }
        DebugQualityScore debugQualityScore = (DebugQualityScore) obj;
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // matching how Double.hashCode treats them. label, tone and verdict must be non-null
        // because their equals is called directly.
        return this.label.equals(debugQualityScore.label)
                && this.tone.equals(debugQualityScore.tone)
                && Double.compare(this.score, debugQualityScore.score) == 0
                && this.verdict.equals(debugQualityScore.verdict)
                && Double.compare(this.areaScore, debugQualityScore.areaScore) == 0
                && Double.compare(this.boundaryScore, debugQualityScore.boundaryScore) == 0
                && Double.compare(this.supportScore, debugQualityScore.supportScore) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the inside out. label.hashCode() * 31 is the seed, then tone,
        // score, verdict, areaScore and boundaryScore are folded in with multiplier 31.
        // supportScore's hash is added last without a multiplier.
        return Double.hashCode(this.supportScore)
                + BuilderUtil.mixDouble(
                        this.boundaryScore,
                        BuilderUtil.mixDouble(
                                this.areaScore,
                                FieldHashes.mixString(
                                        this.verdict,
                                        BuilderUtil.mixDouble(
                                                this.score,
                                                FieldHashes.mixString(this.tone, this.label.hashCode() * 31, 31),
                                                31),
                                        31),
                                31),
                        31);
    }

    @Override
    public final String toString() {
        return "DebugQualityScore(label="
                + this.label
                + ", tone="
                + this.tone
                + ", score="
                + this.score
                + ", verdict="
                + this.verdict
                + ", areaScore="
                + this.areaScore
                + ", boundaryScore="
                + this.boundaryScore
                + ", supportScore="
                + this.supportScore
                + ")";
    }
}
