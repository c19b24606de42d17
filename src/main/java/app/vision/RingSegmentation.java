/*
 * Carries one ring-segmentation result as final fields: a combined OpenCV mask, a candidate list,
 * an insertion-ordered map of per-colour masks, the two colour-morphology kernel sizes, two test4
 * flags, a timings record and two ownership flags. equals, hashCode and toString each cover all of
 * these, and toString also prints a fixed yellowValueMin of 70 that no field holds. The class
 * stores the Mat references it is given and neither copies nor releases them.
 */
package app.vision;

import java.util.LinkedHashMap;
import java.util.List;

import org.opencv.core.Mat;

import helpers.BuilderUtil;

public final class RingSegmentation {
    public final int colorMorphologyDilationKernelSize;
    public final int colorMorphologyErosionKernelSize;
    public final boolean test4ColorMorphology;
    public final boolean test4ColorMorphologySkipped;
    public final Mat combinedMask;
    /**
     * Declared as Object although the constructor accepts only a List, so readers must cast it
     * back.
     */
    public final Object candidates;
    /**
     * LinkedHashMap keeps insertion order, so toString lists the colour masks in the order they
     * were added.
     */
    public final LinkedHashMap colorMasks;
    public final RingSegmentationTimings timings;
    /**
     * Both flags are kept as plain values and take part in equality and hashing like every other
     * field.
     */
    public final boolean ownsCombinedMask;
    public final boolean ownsColorMasks;

    public RingSegmentation(
            Mat combinedMask,
            List candidates,
            LinkedHashMap colorMasks,
            int colorMorphologyDilationKernelSize,
            int colorMorphologyErosionKernelSize,
            boolean test4ColorMorphology,
            boolean test4ColorMorphologySkipped,
            RingSegmentationTimings timings,
            boolean ownsCombinedMask,
            boolean ownsColorMasks
    ) {
        this.combinedMask = combinedMask;
        this.candidates = candidates;
        this.colorMasks = colorMasks;
        this.colorMorphologyDilationKernelSize = colorMorphologyDilationKernelSize;
        this.colorMorphologyErosionKernelSize = colorMorphologyErosionKernelSize;
        this.test4ColorMorphology = test4ColorMorphology;
        this.test4ColorMorphologySkipped = test4ColorMorphologySkipped;
        this.timings = timings;
        this.ownsCombinedMask = ownsCombinedMask;
        this.ownsColorMasks = ownsColorMasks;
    }

    public final RingSegmentationTimings getTimings() {
        return this.timings;
    }

    @Override
    public final boolean equals(Object other) {
        // Fields are compared in declaration order, and the first difference returns false; every
        // object field is dereferenced, so combinedMask, candidates, colorMasks and timings must
        // be non-null here and in hashCode.
        if (this != other) {
            if (other instanceof RingSegmentation) {
                final RingSegmentation that = (RingSegmentation) other;
                if (!this.combinedMask.equals(that.combinedMask)) {
                    return false;
                } else if (!this.candidates.equals(that.candidates)) {
                    return false;
                } else if (!this.colorMasks.equals(that.colorMasks)) {
                    return false;
                } else if (this.colorMorphologyDilationKernelSize != that.colorMorphologyDilationKernelSize) {
                    return false;
                } else if (this.colorMorphologyErosionKernelSize != that.colorMorphologyErosionKernelSize) {
                    return false;
                } else if (this.test4ColorMorphology != that.test4ColorMorphology) {
                    return false;
                } else if (this.test4ColorMorphologySkipped != that.test4ColorMorphologySkipped) {
                    return false;
                } else if (!this.timings.equals(that.timings)) {
                    return false;
                } else if (this.ownsCombinedMask != that.ownsCombinedMask) {
                    return false;
                } else if (this.ownsColorMasks != that.ownsColorMasks) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Folds each field in with the multiplier 31, in the same order as equals, with
        // BuilderUtil.mixHash used for the constant 70 and the two kernel sizes.
        int result = this.combinedMask.hashCode() * 31;
        result = (this.candidates.hashCode() + result) * 31;
        // 70 is the fixed yellowValueMin shown in toString()
        result = BuilderUtil.mixHash(70, (this.colorMasks.hashCode() + result) * 31, 31);
        result = BuilderUtil.mixHash(this.colorMorphologyDilationKernelSize, result, 31);
        result = BuilderUtil.mixHash(this.colorMorphologyErosionKernelSize, result, 31);
        result = (Boolean.hashCode(this.test4ColorMorphology) + result) * 31;
        result = (Boolean.hashCode(this.test4ColorMorphologySkipped) + result) * 31;
        result = (this.timings.hashCode() + result) * 31;
        result = (Boolean.hashCode(this.ownsCombinedMask) + result) * 31;
        return Boolean.hashCode(this.ownsColorMasks) + result;
    }

    @Override
    public final String toString() {
        return "RingSegmentation(combinedMask=" + this.combinedMask + ", candidates=" + this.candidates + ", colorMasks=" + this.colorMasks + ", yellowValueMin=70, colorMorphologyDilationKernelSize=" + this.colorMorphologyDilationKernelSize + ", colorMorphologyErosionKernelSize=" + this.colorMorphologyErosionKernelSize + ", test4ColorMorphology=" + this.test4ColorMorphology + ", test4ColorMorphologySkipped=" + this.test4ColorMorphologySkipped + ", timings=" + this.timings + ", ownsCombinedMask=" + this.ownsCombinedMask + ", ownsColorMasks=" + this.ownsColorMasks + ")";
    }
}
