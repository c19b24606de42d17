/*
 * Groups three ellipse fits (labelled all colors, red-yellow and yellow) with the two target masks
 * they were computed from and the time spent preparing those masks. The holder carries native
 * Mats, and releaseAll frees the masks inside each fit and then both target masks. Every field is
 * dereferenced by equals and hashCode, so none may be null.
 */
package app.vision;

import org.opencv.core.Mat;

public final class Test4IndependentEllipseFits {
    public final EllipseFitResult allColors;

    public final EllipseFitResult redYellow;

    public final EllipseFitResult yellow;

    public final Mat redYellowTargetMask;

    public final Mat yellowTargetMask;

    public final long targetMaskPreparationMs;

    public Test4IndependentEllipseFits(EllipseFitResult allColors, EllipseFitResult redYellow, EllipseFitResult yellow, Mat redYellowTargetMask, Mat yellowTargetMask, long targetMaskPreparationMs) {
        super();
        this.allColors = allColors;
        this.redYellow = redYellow;
        this.yellow = yellow;
        this.redYellowTargetMask = redYellowTargetMask;
        this.yellowTargetMask = yellowTargetMask;
        this.targetMaskPreparationMs = targetMaskPreparationMs;
    }

    /**
     * Returns the stored Mat itself. After releaseAll it refers to released memory, so callers
     * must not use it past that point.
     */
    public final Mat getRedYellowTargetMask() {
        return this.redYellowTargetMask;
    }

    public final Mat getYellowTargetMask() {
        return this.yellowTargetMask;
    }

    /**
     * Each fit releases its own masks through releaseMasks, and then the two target masks are
     * released. The fields keep their references afterwards.
     */
    public final void releaseAll() {
        this.yellow.releaseMasks();
        this.redYellow.releaseMasks();
        this.allColors.releaseMasks();
        this.yellowTargetMask.release();
        this.redYellowTargetMask.release();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof Test4IndependentEllipseFits) {
            final Test4IndependentEllipseFits that = (Test4IndependentEllipseFits) other;
            // Masks are compared through Mat's own equals. targetMaskPreparationMs is compared by
            // value.
            return this.allColors.equals(that.allColors) && this.redYellow.equals(that.redYellow) && this.yellow.equals(that.yellow) && this.redYellowTargetMask.equals(that.redYellowTargetMask) && this.yellowTargetMask.equals(that.yellowTargetMask) && this.targetMaskPreparationMs == that.targetMaskPreparationMs;

        }
        else return false;
    }

    @Override
    public int hashCode() {
        int result = this.allColors.hashCode();
        result = result * 31 + this.redYellow.hashCode();
        result = result * 31 + this.yellow.hashCode();
        result = result * 31 + this.redYellowTargetMask.hashCode();
        result = result * 31 + this.yellowTargetMask.hashCode();
        // Each field is folded as result * 31 + hash, starting from allColors.
        result = result * 31 + Long.hashCode(this.targetMaskPreparationMs);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Test4IndependentEllipseFits(allColors=").append(this.allColors).append(", redYellow=").append(this.redYellow).append(", yellow=").append(this.yellow).append(", redYellowTargetMask=").append(this.redYellowTargetMask).append(", yellowTargetMask=").append(this.yellowTargetMask).append(", targetMaskPreparationMs=").append(this.targetMaskPreparationMs).append(")").toString();
    }
}
