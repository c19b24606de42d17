/*
 * Holds the result of a proximity stage for single-colour detection. It stores the output mask
 * along with counts of how source components were grouped, how many groups were kept, and how many
 * groups, components and pixels were rejected for fragmentation or for area. equals compares all
 * ten fields, hashCode combines the same ten in declaration order with a multiplier of 31, and
 * toString prints each field after its label.
 */
package app.vision;

import helpers.BuilderUtil;
import hashing.FieldHashes;
import org.opencv.core.Mat;

public final class Test4SingleColorProximityStage {
    /**
     * The Mat reference is stored as passed in, so any change made to that Mat later is visible
     * through this stage.
     */
    public final Mat mask;
    public final int sourceComponentCount;
    public final int logicalGroupCount;
    /**
     * No relation between the counts is checked here, such as retained groups not exceeding
     * logical groups; every value, including a negative one, is stored as given.
     */
    public final int retainedLogicalGroupCount;
    public final int fragmentedRejectedGroupCount;
    public final int fragmentedRejectedSourceComponentCount;
    /**
     * The pixel totals are long while the group and component counts are int, so each kind uses a
     * different hash helper and equality is exact either way.
     */
    public final long fragmentedRejectedPixelCount;
    public final int maximumSourceComponentsInGroup;
    public final int areaRejectedGroupCount;
    public final long areaRejectedPixelCount;

    public Test4SingleColorProximityStage(
        Mat mask,
        int sourceComponentCount,
        int logicalGroupCount,
        int retainedLogicalGroupCount,
        int fragmentedRejectedGroupCount,
        int fragmentedRejectedSourceComponentCount,
        long fragmentedRejectedPixelCount,
        int maximumSourceComponentsInGroup,
        int areaRejectedGroupCount,
        long areaRejectedPixelCount) {
        this.mask = mask;
        this.sourceComponentCount = sourceComponentCount;
        this.logicalGroupCount = logicalGroupCount;
        this.retainedLogicalGroupCount = retainedLogicalGroupCount;
        this.fragmentedRejectedGroupCount = fragmentedRejectedGroupCount;
        this.fragmentedRejectedSourceComponentCount = fragmentedRejectedSourceComponentCount;
        this.fragmentedRejectedPixelCount = fragmentedRejectedPixelCount;
        this.maximumSourceComponentsInGroup = maximumSourceComponentsInGroup;
        this.areaRejectedGroupCount = areaRejectedGroupCount;
        this.areaRejectedPixelCount = areaRejectedPixelCount;
    }

    /**
     * This is the only accessor method; every other field is public and final and is read
     * directly.
     */
    public final int getFragmentedRejectedGroupCount() {
        return this.fragmentedRejectedGroupCount;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Test4SingleColorProximityStage)) return false;
        Test4SingleColorProximityStage other = (Test4SingleColorProximityStage) o;
        // The mask is compared using Mat's own equals, and the nine counts are compared with ==.
        return this.mask.equals(other.mask) &&
               this.sourceComponentCount == other.sourceComponentCount &&
               this.logicalGroupCount == other.logicalGroupCount &&
               this.retainedLogicalGroupCount == other.retainedLogicalGroupCount &&
               this.fragmentedRejectedGroupCount == other.fragmentedRejectedGroupCount &&
               this.fragmentedRejectedSourceComponentCount == other.fragmentedRejectedSourceComponentCount &&
               this.fragmentedRejectedPixelCount == other.fragmentedRejectedPixelCount &&
               this.maximumSourceComponentsInGroup == other.maximumSourceComponentsInGroup &&
               this.areaRejectedGroupCount == other.areaRejectedGroupCount &&
               this.areaRejectedPixelCount == other.areaRejectedPixelCount;
    }

    @Override
    public final int hashCode() {
        // The fields are combined in declaration order, so reordering these steps would change the
        // hash values produced but not which objects are equal.
        int h = this.mask.hashCode() * 31;
        h = BuilderUtil.mixInt(sourceComponentCount, h, 31);
        h = BuilderUtil.mixInt(logicalGroupCount, h, 31);
        h = BuilderUtil.mixInt(retainedLogicalGroupCount, h, 31);
        h = BuilderUtil.mixInt(fragmentedRejectedGroupCount, h, 31);
        h = BuilderUtil.mixInt(fragmentedRejectedSourceComponentCount, h, 31);
        h = FieldHashes.mixLong(fragmentedRejectedPixelCount, h, 31);
        h = BuilderUtil.mixInt(maximumSourceComponentsInGroup, h, 31);
        h = BuilderUtil.mixInt(areaRejectedGroupCount, h, 31);
        return h + Long.hashCode(areaRejectedPixelCount);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Test4SingleColorProximityStage(mask=");
        sb.append(this.mask);
        sb.append(", sourceComponentCount=").append(sourceComponentCount);
        sb.append(", logicalGroupCount=");
        // Each label string passed here names the value that follows it, so the printed fields
        // appear in declaration order.
        FieldHashes.appendInts(sb, logicalGroupCount, ", retainedLogicalGroupCount=", retainedLogicalGroupCount, ", fragmentedRejectedGroupCount=");
        FieldHashes.appendInts(sb, fragmentedRejectedGroupCount, ", fragmentedRejectedSourceComponentCount=", fragmentedRejectedSourceComponentCount, ", fragmentedRejectedPixelCount=");
        sb.append(fragmentedRejectedPixelCount);
        sb.append(", maximumSourceComponentsInGroup=").append(maximumSourceComponentsInGroup);
        sb.append(", areaRejectedGroupCount=").append(areaRejectedGroupCount);
        sb.append(", areaRejectedPixelCount=");
        // The helper appends the last long count and the closing parenthesis, then returns the
        // finished string.
        return FieldHashes.finishWithLong(sb, areaRejectedPixelCount, ")");
    }
}
