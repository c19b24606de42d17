/*
 * Immutable record of one color's segmentation output: the final mask, an optional mask from
 * before morphology, three stage durations in milliseconds, three nanosecond stage stamps and an
 * ownership flag. Every field takes part in equals, hashCode and toString, so two results are
 * equal only when their timings match as well.
 */
package app.vision;

import org.opencv.core.Mat;

import hashing.FieldHashes;
import runtime.Equality;

public final class ColorSegmentationResult {
    public final String color;
    /**
     * Must be non-null, because equals and hashCode call its methods directly.
     */
    public final Mat mask;
    /**
     * May be null; equals uses the null-tolerant Equality.equal, and hashCode maps null to 0.
     */
    public final Mat beforeMorphMask;
    /**
     * Durations for thresholding, the blue-advantage filter and morphology, each in milliseconds.
     */
    public final long thresholdMs;
    public final long blueAdvantageFilterMs;
    public final long morphologyMs;
    /**
     * Nanosecond stamps for when the pre-morphology mask was ready, when morphology began and when
     * the result was done.
     */
    public final long beforeMorphReadyNanos;
    public final long morphologyStartedNanos;
    public final long completedNanos;
    public final boolean ownsMask;

    public ColorSegmentationResult(String color, Mat mask, Mat beforeMorphMask, long thresholdMs, long blueAdvantageFilterMs, long morphologyMs, long beforeMorphReadyNanos, long morphologyStartedNanos, long completedNanos, boolean ownsMask) {
        this.color = color;
        this.mask = mask;
        this.beforeMorphMask = beforeMorphMask;
        this.thresholdMs = thresholdMs;
        this.blueAdvantageFilterMs = blueAdvantageFilterMs;
        this.morphologyMs = morphologyMs;
        this.beforeMorphReadyNanos = beforeMorphReadyNanos;
        this.morphologyStartedNanos = morphologyStartedNanos;
        this.completedNanos = completedNanos;
        this.ownsMask = ownsMask;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorSegmentationResult)) {
            return false;
        }
        ColorSegmentationResult colorSegmentationResult = (ColorSegmentationResult) obj;
        // color and beforeMorphMask go through Equality.equal, while mask is dereferenced
        // directly. The longs compare with ==, so any timing difference makes results unequal.
        return Equality.equal(this.color, colorSegmentationResult.color) && this.mask.equals(colorSegmentationResult.mask) && Equality.equal(this.beforeMorphMask, colorSegmentationResult.beforeMorphMask) && this.thresholdMs == colorSegmentationResult.thresholdMs && this.blueAdvantageFilterMs == colorSegmentationResult.blueAdvantageFilterMs && this.morphologyMs == colorSegmentationResult.morphologyMs && this.beforeMorphReadyNanos == colorSegmentationResult.beforeMorphReadyNanos && this.morphologyStartedNanos == colorSegmentationResult.morphologyStartedNanos && this.completedNanos == colorSegmentationResult.completedNanos && this.ownsMask == colorSegmentationResult.ownsMask;
    }

    public final int hashCode() {
        // Folds color and mask with multiplier 31 and then adds beforeMorphMask, using 0 for null.
        // Each long is then passed through FieldHashes.mixLong in field order. ownsMask is added
        // last without a final multiply.
        int baseHash = (this.mask.hashCode() + (this.color.hashCode() * 31)) * 31;
        Mat mat = this.beforeMorphMask;
        return Boolean.hashCode(this.ownsMask) + FieldHashes.mixLong(this.completedNanos, FieldHashes.mixLong(this.morphologyStartedNanos, FieldHashes.mixLong(this.beforeMorphReadyNanos, FieldHashes.mixLong(this.morphologyMs, FieldHashes.mixLong(this.blueAdvantageFilterMs, FieldHashes.mixLong(this.thresholdMs, (baseHash + (mat == null ? 0 : mat.hashCode())) * 31, 31), 31), 31), 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Test4ColorSegmentationResult(color=");
        sb.append(this.color);
        sb.append(", mask=");
        sb.append(this.mask);
        sb.append(", beforeMorphMask=");
        sb.append(this.beforeMorphMask);
        sb.append(", thresholdMs=");
        sb.append(this.thresholdMs);
        sb.append(", blueAdvantageFilterMs=");
        sb.append(this.blueAdvantageFilterMs);
        sb.append(", morphologyMs=");
        sb.append(this.morphologyMs);
        sb.append(", beforeMorphReadyNanos=");
        sb.append(this.beforeMorphReadyNanos);
        sb.append(", morphologyStartedNanos=");
        sb.append(this.morphologyStartedNanos);
        sb.append(", completedNanos=");
        sb.append(this.completedNanos);
        sb.append(", ownsMask=");
        return sb.append(this.ownsMask).append(")").toString();
    }
}
