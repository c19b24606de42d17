/*
 * Holds the result of a single-colour filter step: the output mask, the number of components found
 * and kept, the number rejected for area, and the pixel total of those rejected components. equals
 * and hashCode cover all five fields, and toString prints each field after its label.
 */
package app.vision;

import helpers.BuilderUtil;
import hashing.FieldHashes;
import org.opencv.core.Mat;

public final class Test4SingleColorFilterResult {
    /**
     * The Mat reference is stored as passed in, so any change made to that Mat later is visible
     * through this result.
     */
    public final Mat mask;
    public final int componentCount;
    public final int retainedComponentCount;
    public final int areaRejectedComponentCount;
    public final long areaRejectedPixelCount;

    public Test4SingleColorFilterResult(Mat mask, int componentCount, int retainedComponentCount, int areaRejectedComponentCount, long areaRejectedPixelCount) {
        this.mask = mask;
        this.componentCount = componentCount;
        this.retainedComponentCount = retainedComponentCount;
        this.areaRejectedComponentCount = areaRejectedComponentCount;
        this.areaRejectedPixelCount = areaRejectedPixelCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Test4SingleColorFilterResult)) return false;
        Test4SingleColorFilterResult otherFilter = (Test4SingleColorFilterResult) other;
        // The mask is compared using Mat's own equals, and the four counts are compared with ==.
        return this.mask.equals(otherFilter.mask) &&
               this.componentCount == otherFilter.componentCount &&
               this.retainedComponentCount == otherFilter.retainedComponentCount &&
               this.areaRejectedComponentCount == otherFilter.areaRejectedComponentCount &&
               this.areaRejectedPixelCount == otherFilter.areaRejectedPixelCount;
    }

    @Override
    public final int hashCode() {
        // The mask hash is multiplied by 31 and each int count is folded in through the helper
        // with 31. The long pixel count is added last, with no further multiply.
        int h = this.mask.hashCode() * 31;
        h = BuilderUtil.mixInt(componentCount, h, 31);
        h = BuilderUtil.mixInt(retainedComponentCount, h, 31);
        h = BuilderUtil.mixInt(areaRejectedComponentCount, h, 31);
        return h + Long.hashCode(areaRejectedPixelCount);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Test4SingleColorFilterResult(mask=");
        builder.append(mask);
        builder.append(", componentCount=").append(componentCount);
        builder.append(", retainedComponentCount=");
        FieldHashes.appendInts(builder, retainedComponentCount, ", areaRejectedComponentCount=", areaRejectedComponentCount, ", areaRejectedPixelCount=");
        // The helper appends the long count and the closing parenthesis, then returns the finished
        // string.
        return FieldHashes.finishWithLong(builder, areaRejectedPixelCount, ")");
    }
}
