/*
 * Result of the three-color connection filter. It holds the filtered blue, red and yellow masks
 * and their combined mask, component counts before and after filtering per color, yellow
 * area-removal statistics, input and output pixel counts, an optional logical-connection mask and
 * proximity distance, a label, performance details and per-color stage data. The object holds
 * native Mat storage that release() frees. release frees every stage mask, then the optional
 * logical mask, then the combined and per-color masks. After that call those Mats no longer hold
 * pixel data.
 */
package app.vision;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

import helpers.BuilderUtil;
import hashing.FieldHashes;
import runtime.Equality;

public final class Test4ColorConnectionFilterResult {
    public final Mat blueMask;
    /**
     * Per color, one count of components found and one count of components retained. The totals
     * below sum these across blue, red and yellow.
     */
    public final int blueComponentCount;
    public final int blueRetainedComponentCount;
    public final Mat combinedMask;
    public final List performanceDetails;
    /**
     * Boxed so it can be null; equals uses Equality.equal, and hashCode maps null to 0.
     */
    public final Double proximityDistancePixels;
    public final Mat redMask;
    public final int redComponentCount;
    public final int redRetainedComponentCount;
    public final Mat yellowMask;
    public final int yellowComponentCount;
    public final int yellowRetainedComponentCount;
    /**
     * Yellow-only statistics: how many components and pixels the area rule removed, and the
     * largest component area in pixels.
     */
    public final int yellowAreaRemovedComponentCount;
    public final long yellowAreaRemovedPixelCount;
    public final long yellowMaxComponentAreaPixels;

    /**
     * Values must be Test4SingleColorProximityStage instances, because release casts each one and
     * frees its mask.
     */
    public final Map singleColorStages;
    /**
     * Optional mask; release, equals and hashCode all check it for null.
     */
    public final Mat logicalConnectionMask;
    public final int inputPixelCount;
    public final int outputPixelCount;
    public final String implementationLabel;

    /**
     * Parameter order differs from the field declaration order. It takes the four masks, then the
     * eleven counts and statistics, then the two pixel counts, the optional mask and distance, the
     * label, the details and the stages. Positional callers must follow this signature, because
     * several adjacent ints would swap silently.
     */
    public Test4ColorConnectionFilterResult(Mat blueMask, Mat redMask, Mat yellowMask, Mat combinedMask, int blueComponentCount, int blueRetainedComponentCount, int redComponentCount, int redRetainedComponentCount, int yellowComponentCount, int yellowRetainedComponentCount, int yellowAreaRemovedComponentCount, long yellowAreaRemovedPixelCount, long yellowMaxComponentAreaPixels, int inputPixelCount, int outputPixelCount, Mat logicalConnectionMask, Double proximityDistancePixels, String implementationLabel, List performanceDetails, Map singleColorStages) {
        this.blueMask = blueMask;
        this.redMask = redMask;
        this.yellowMask = yellowMask;
        this.combinedMask = combinedMask;
        this.blueComponentCount = blueComponentCount;
        this.blueRetainedComponentCount = blueRetainedComponentCount;
        this.redComponentCount = redComponentCount;
        this.redRetainedComponentCount = redRetainedComponentCount;
        this.yellowComponentCount = yellowComponentCount;
        this.yellowRetainedComponentCount = yellowRetainedComponentCount;
        this.yellowAreaRemovedComponentCount = yellowAreaRemovedComponentCount;
        this.yellowAreaRemovedPixelCount = yellowAreaRemovedPixelCount;
        this.yellowMaxComponentAreaPixels = yellowMaxComponentAreaPixels;
        this.inputPixelCount = inputPixelCount;
        this.outputPixelCount = outputPixelCount;
        this.logicalConnectionMask = logicalConnectionMask;
        this.proximityDistancePixels = proximityDistancePixels;
        this.implementationLabel = implementationLabel;
        this.performanceDetails = performanceDetails;
        this.singleColorStages = singleColorStages;
    }

    public final Mat getBlueMask() {
        return this.blueMask;
    }

    /**
     * Plain int sum of the three per-color component counts. For example, 4 blue + 2 red + 7
     * yellow gives 13.
     */
    public final int getTotalComponentCount() {
        return this.blueComponentCount + this.redComponentCount + this.yellowComponentCount;
    }

    public final List getPerformanceDetails() {
        return this.performanceDetails;
    }

    public final Double getProximityDistancePixels() {
        return this.proximityDistancePixels;
    }

    public final Mat getRedMask() {
        return this.redMask;
    }

    /**
     * Same sum over retained counts. Compared with getTotalComponentCount, 13 found and 9 retained
     * means 4 components were dropped.
     */
    public final int getTotalRetainedComponentCount() {
        return this.blueRetainedComponentCount + this.redRetainedComponentCount + this.yellowRetainedComponentCount;
    }

    public final Map getSingleColorStages() {
        return this.singleColorStages;
    }

    public final Mat getYellowMask() {
        return this.yellowMask;
    }

    /**
     * Frees native memory in a fixed order: the stage masks first, then the optional logical mask,
     * then the four main masks. The Mat objects remain referenced, so only their data is released.
     */
    public final void release() {
        // Each stage holds its own mask, which is separate from the four main masks, so it needs
        // its own release.
        Iterator it = this.singleColorStages.values().iterator();
        while (it.hasNext()) {
            ((Test4SingleColorProximityStage) it.next()).mask.release();
        }
        Mat mat = this.logicalConnectionMask;
        if (mat != null) {
            mat.release();
        }
        // The four main masks are released without a null check, so they must be non-null here.
        this.combinedMask.release();
        this.yellowMask.release();
        this.redMask.release();
        this.blueMask.release();
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Test4ColorConnectionFilterResult)) {
            return false;
        }
        Test4ColorConnectionFilterResult test4ColorConnectionFilterResult = (Test4ColorConnectionFilterResult) other;
        // The four main masks and implementationLabel are dereferenced directly and must be
        // non-null. The optional mask, the distance, performanceDetails and singleColorStages go
        // through Equality.equal.
        return this.blueMask.equals(test4ColorConnectionFilterResult.blueMask) && this.redMask.equals(test4ColorConnectionFilterResult.redMask) && this.yellowMask.equals(test4ColorConnectionFilterResult.yellowMask) && this.combinedMask.equals(test4ColorConnectionFilterResult.combinedMask) && this.blueComponentCount == test4ColorConnectionFilterResult.blueComponentCount && this.blueRetainedComponentCount == test4ColorConnectionFilterResult.blueRetainedComponentCount && this.redComponentCount == test4ColorConnectionFilterResult.redComponentCount && this.redRetainedComponentCount == test4ColorConnectionFilterResult.redRetainedComponentCount && this.yellowComponentCount == test4ColorConnectionFilterResult.yellowComponentCount && this.yellowRetainedComponentCount == test4ColorConnectionFilterResult.yellowRetainedComponentCount && this.yellowAreaRemovedComponentCount == test4ColorConnectionFilterResult.yellowAreaRemovedComponentCount && this.yellowAreaRemovedPixelCount == test4ColorConnectionFilterResult.yellowAreaRemovedPixelCount && this.yellowMaxComponentAreaPixels == test4ColorConnectionFilterResult.yellowMaxComponentAreaPixels && this.inputPixelCount == test4ColorConnectionFilterResult.inputPixelCount && this.outputPixelCount == test4ColorConnectionFilterResult.outputPixelCount && Equality.equal(this.logicalConnectionMask, test4ColorConnectionFilterResult.logicalConnectionMask) && Equality.equal(this.proximityDistancePixels, test4ColorConnectionFilterResult.proximityDistancePixels) && this.implementationLabel.equals(test4ColorConnectionFilterResult.implementationLabel) && Equality.equal(this.performanceDetails, test4ColorConnectionFilterResult.performanceDetails) && Equality.equal(this.singleColorStages, test4ColorConnectionFilterResult.singleColorStages);
    }

    public final int hashCode() {
        // Folds fields in constructor order with multiplier 31: masks directly, ints via mixInt,
        // longs via mixLong, and the label via mixString. For example, a blueMask hash of 2 and a
        // redMask hash of 5 give (5 + 62) * 31 = 2077 before yellowMask is added.
        int result = this.blueMask.hashCode() * 31;
        result = (this.redMask.hashCode() + result) * 31;
        result = (this.yellowMask.hashCode() + result) * 31;
        result = (this.combinedMask.hashCode() + result) * 31;
        result = BuilderUtil.mixInt(this.blueComponentCount, result, 31);
        result = BuilderUtil.mixInt(this.blueRetainedComponentCount, result, 31);
        result = BuilderUtil.mixInt(this.redComponentCount, result, 31);
        result = BuilderUtil.mixInt(this.redRetainedComponentCount, result, 31);
        result = BuilderUtil.mixInt(this.yellowComponentCount, result, 31);
        result = BuilderUtil.mixInt(this.yellowRetainedComponentCount, result, 31);
        result = BuilderUtil.mixInt(this.yellowAreaRemovedComponentCount, result, 31);
        result = FieldHashes.mixLong(this.yellowAreaRemovedPixelCount, result, 31);
        result = FieldHashes.mixLong(this.yellowMaxComponentAreaPixels, result, 31);
        result = BuilderUtil.mixInt(this.inputPixelCount, result, 31);
        result = BuilderUtil.mixInt(this.outputPixelCount, result, 31);
        Mat mat = this.logicalConnectionMask;
        // A null mask or distance contributes 0 but still takes the *31 step, so later fields keep
        // the same position in the chain.
        result = (result + (mat == null ? 0 : mat.hashCode())) * 31;
        Double d = this.proximityDistancePixels;
        result = (result + (d != null ? d.hashCode() : 0)) * 31;
        result = FieldHashes.mixString(this.implementationLabel, result, 31);
        result = (this.performanceDetails.hashCode() + result) * 31;
        // singleColorStages is added last without a multiply, like the final field in the other
        // hashCode methods here.
        return this.singleColorStages.hashCode() + result;
    }

    public final String toString() {
        // Lists every field in constructor order; the masks print through Mat's own toString.
        return "Test4ColorConnectionFilterResult(blueMask=" + this.blueMask + ", redMask=" + this.redMask + ", yellowMask=" + this.yellowMask + ", combinedMask=" + this.combinedMask + ", blueComponentCount=" + this.blueComponentCount + ", blueRetainedComponentCount=" + this.blueRetainedComponentCount + ", redComponentCount=" + this.redComponentCount + ", redRetainedComponentCount=" + this.redRetainedComponentCount + ", yellowComponentCount=" + this.yellowComponentCount + ", yellowRetainedComponentCount=" + this.yellowRetainedComponentCount + ", yellowAreaRemovedComponentCount=" + this.yellowAreaRemovedComponentCount + ", yellowAreaRemovedPixelCount=" + this.yellowAreaRemovedPixelCount + ", yellowMaxComponentAreaPixels=" + this.yellowMaxComponentAreaPixels + ", inputPixelCount=" + this.inputPixelCount + ", outputPixelCount=" + this.outputPixelCount + ", logicalConnectionMask=" + this.logicalConnectionMask + ", proximityDistancePixels=" + this.proximityDistancePixels + ", implementationLabel=" + this.implementationLabel + ", performanceDetails=" + this.performanceDetails + ", singleColorStages=" + this.singleColorStages + ")";
    }
}
