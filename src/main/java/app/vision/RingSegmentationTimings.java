/*
 * Immutable record of thirteen millisecond timings from a ring segmentation run, with value
 * equality over all of them. equals, hashCode and toString walk the fields in declaration order,
 * and four of the fields also have getters.
 */
package app.vision;

import helpers.BuilderUtil;
import hashing.FieldHashes;

public final class RingSegmentationTimings {
    public final long hsvConversionMs;
    public final long colorPipelineWallMs;
    public final long morphologyWallMs;
    public final long blueThresholdMs;
    public final long blueAdvantageFilterMs;
    public final long blueMorphologyMs;
    public final long redThresholdMs;
    public final long redMorphologyMs;
    public final long yellowThresholdMs;
    public final long yellowMorphologyMs;
    public final long combinedMaskMs;
    public final long candidateExtractionMs;
    /**
     * totalMs is stored as given and never derived from the other fields, so nothing here makes it
     * equal their sum.
     */
    public final long totalMs;

    /**
     * All thirteen parameters are long, so the compiler cannot catch two swapped arguments;
     * callers must pass them in exactly the field order.
     */
    public RingSegmentationTimings(long hsvConversionMs, long colorPipelineWallMs, long morphologyWallMs,
                                   long blueThresholdMs, long blueAdvantageFilterMs, long blueMorphologyMs,
                                   long redThresholdMs, long redMorphologyMs, long yellowThresholdMs,
                                   long yellowMorphologyMs, long combinedMaskMs, long candidateExtractionMs,
                                   long totalMs) {
        this.hsvConversionMs = hsvConversionMs;
        this.colorPipelineWallMs = colorPipelineWallMs;
        this.morphologyWallMs = morphologyWallMs;
        this.blueThresholdMs = blueThresholdMs;
        this.blueAdvantageFilterMs = blueAdvantageFilterMs;
        this.blueMorphologyMs = blueMorphologyMs;
        this.redThresholdMs = redThresholdMs;
        this.redMorphologyMs = redMorphologyMs;
        this.yellowThresholdMs = yellowThresholdMs;
        this.yellowMorphologyMs = yellowMorphologyMs;
        this.combinedMaskMs = combinedMaskMs;
        this.candidateExtractionMs = candidateExtractionMs;
        this.totalMs = totalMs;
    }

    /**
     * Getters exist for colorPipelineWallMs, hsvConversionMs, redThresholdMs and
     * yellowThresholdMs; the other fields are read directly as public finals.
     */
    public long getColorPipelineWallMs() {
        return colorPipelineWallMs;
    }

    public long getHsvConversionMs() {
        return hsvConversionMs;
    }

    public long getRedThresholdMs() {
        return redThresholdMs;
    }

    public long getYellowThresholdMs() {
        return yellowThresholdMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RingSegmentationTimings)) return false;
        RingSegmentationTimings that = (RingSegmentationTimings) other;
        // Fields are compared one by one with an early return on the first mismatch; every field
        // takes part, so timings that differ only in totalMs are unequal.
        if (this.hsvConversionMs != that.hsvConversionMs) return false;
        if (this.colorPipelineWallMs != that.colorPipelineWallMs) return false;
        if (this.morphologyWallMs != that.morphologyWallMs) return false;
        if (this.blueThresholdMs != that.blueThresholdMs) return false;
        if (this.blueAdvantageFilterMs != that.blueAdvantageFilterMs) return false;
        if (this.blueMorphologyMs != that.blueMorphologyMs) return false;
        if (this.redThresholdMs != that.redThresholdMs) return false;
        if (this.redMorphologyMs != that.redMorphologyMs) return false;
        if (this.yellowThresholdMs != that.yellowThresholdMs) return false;
        if (this.yellowMorphologyMs != that.yellowMorphologyMs) return false;
        if (this.combinedMaskMs != that.combinedMaskMs) return false;
        if (this.candidateExtractionMs != that.candidateExtractionMs) return false;
        return this.totalMs == that.totalMs;
    }

    @Override
    public int hashCode() {
        // The hash starts from hsvConversionMs times 31, passes the running value through
        // FieldHashes.hashStep for each middle field in declaration order, and adds
        // Long.hashCode(totalMs) last without a further multiply; every field equals compares
        // feeds in.
        int h = Long.hashCode(hsvConversionMs) * 31;
        h = FieldHashes.hashStep(colorPipelineWallMs, h, 31);
        h = FieldHashes.hashStep(morphologyWallMs, h, 31);
        h = FieldHashes.hashStep(blueThresholdMs, h, 31);
        h = FieldHashes.hashStep(blueAdvantageFilterMs, h, 31);
        h = FieldHashes.hashStep(blueMorphologyMs, h, 31);
        h = FieldHashes.hashStep(redThresholdMs, h, 31);
        h = FieldHashes.hashStep(redMorphologyMs, h, 31);
        h = FieldHashes.hashStep(yellowThresholdMs, h, 31);
        h = FieldHashes.hashStep(yellowMorphologyMs, h, 31);
        h = FieldHashes.hashStep(combinedMaskMs, h, 31);
        h = FieldHashes.hashStep(candidateExtractionMs, h, 31);
        return Long.hashCode(totalMs) + h;
    }

    @Override
    public String toString() {
        // The text lists every field as name=value in declaration order inside
        // RingSegmentationTimings(...), with the label strings handed to the helpers around each
        // value, so a new field needs its own label and value step in this chain.
        StringBuilder builder = FieldHashes.startBuilder("RingSegmentationTimings(hsvConversionMs=", hsvConversionMs, ", colorPipelineWallMs=");
        builder.append(colorPipelineWallMs);
        BuilderUtil.appendField(builder, ", morphologyWallMs=", morphologyWallMs, ", blueThresholdMs=");
        builder.append(blueThresholdMs);
        BuilderUtil.appendField(builder, ", blueAdvantageFilterMs=", blueAdvantageFilterMs, ", blueMorphologyMs=");
        builder.append(blueMorphologyMs);
        BuilderUtil.appendField(builder, ", redThresholdMs=", redThresholdMs, ", redMorphologyMs=");
        builder.append(redMorphologyMs);
        BuilderUtil.appendField(builder, ", yellowThresholdMs=", yellowThresholdMs, ", yellowMorphologyMs=");
        builder.append(yellowMorphologyMs);
        BuilderUtil.appendField(builder, ", combinedMaskMs=", combinedMaskMs, ", candidateExtractionMs=");
        return builder.append(candidateExtractionMs).append(", totalMs=").append(totalMs).append(")").toString();
    }
}
