/*
 * Records what one ellipse fit produced: the fitted ellipse, two OpenCV masks, integer area
 * counts, iou and dice ratios, boundary and support values, a quality score, search dimensions and
 * counts, and timings for several phases. Every field is final and set once by the constructor.
 * The masks are native OpenCV Mat objects, and releaseMasks frees their pixel data, while the rest
 * are plain values. Equality and hashing cover every field, with the ellipse and both masks
 * allowed to be null, and a fixed total arc bin count of 72 is mixed into the hash and printed by
 * toString without being stored.
 */
package app.vision;

import geometry.Ellipse;
import helpers.BuilderUtil;
import checks.Strings;
import org.opencv.core.Mat;
import support.DataClassHelpers;

public final class EllipseFitResult {
    /**
     * May be null; equals and hashCode handle a null ellipse.
     */
    public final Ellipse ellipse;
    /**
     * OpenCV matrix whose native data stays allocated until release is called on it; releaseMasks
     * does this for both masks, after which they are empty.
     */
    public final Mat ellipseMask;
    public final Mat outlineMask;
    /**
     * The six area counts are stored as passed; nothing here derives one from another or checks
     * that intersectionArea fits within ellipseArea or whiteArea.
     */
    public final int whiteArea;
    public final int ellipseArea;
    public final int intersectionArea;
    public final int missedArea;
    public final int excessArea;
    public final int xorArea;
    /**
     * iou and dice are taken as given and are not recomputed from the area fields here.
     */
    public final double iou;
    public final double dice;
    /**
     * Boundary values, the support score and the supported bin count are copied in as measured
     * elsewhere; supportedArcBins is printed against the fixed total of 72.
     */
    public final double boundaryScore;
    public final double boundaryP90Pixels;
    public final double boundaryP90MinorRadiusRatio;
    public final double supportScore;
    public final int supportedArcBins;
    public final double qualityScore;
    /**
     * Search size and candidate counts describe how the fit was found and take part in equality,
     * so reruns with a different search size compare unequal even with identical geometry.
     */
    public final int searchWidth;
    public final int searchHeight;
    public final int initialCandidateCount;
    public final int evaluationCount;
    /**
     * The timing fields are compared exactly in equals, so two otherwise identical fits measured
     * with different timings are not equal; elapsedMs is stored separately and not checked against
     * the other four.
     */
    public final long resizeMs;
    public final long searchMs;
    public final long qualityMs;
    public final long finalMetricsMs;
    public final long elapsedMs;

    public EllipseFitResult(Ellipse ellipse, Mat ellipseMask, Mat outlineMask, int whiteArea, int ellipseArea, int intersectionArea, int missedArea, int excessArea, int xorArea, double iou, double dice, double boundaryScore, double boundaryP90Pixels, double boundaryP90MinorRadiusRatio, double supportScore, int supportedArcBins, double qualityScore, int searchWidth, int searchHeight, int initialCandidateCount, int evaluationCount, long resizeMs, long searchMs, long qualityMs, long finalMetricsMs, long elapsedMs) {
        this.ellipse = ellipse;
        this.ellipseMask = ellipseMask;
        this.outlineMask = outlineMask;
        this.whiteArea = whiteArea;
        this.ellipseArea = ellipseArea;
        this.intersectionArea = intersectionArea;
        this.missedArea = missedArea;
        this.excessArea = excessArea;
        this.xorArea = xorArea;
        this.iou = iou;
        this.dice = dice;
        this.boundaryScore = boundaryScore;
        this.boundaryP90Pixels = boundaryP90Pixels;
        this.boundaryP90MinorRadiusRatio = boundaryP90MinorRadiusRatio;
        this.supportScore = supportScore;
        this.supportedArcBins = supportedArcBins;
        this.qualityScore = qualityScore;
        this.searchWidth = searchWidth;
        this.searchHeight = searchHeight;
        this.initialCandidateCount = initialCandidateCount;
        this.evaluationCount = evaluationCount;
        this.resizeMs = resizeMs;
        this.searchMs = searchMs;
        this.qualityMs = qualityMs;
        this.finalMetricsMs = finalMetricsMs;
        this.elapsedMs = elapsedMs;
    }

    public final Ellipse getEllipse() {
        return this.ellipse;
    }

    /**
     * Releases outlineMask first, then ellipseMask; null masks are skipped, so a result built
     * without masks is left untouched.
     */
    public final void releaseMasks() {
        Mat mat = this.outlineMask;
        if (mat != null) {
            mat.release();
        }

        Mat ellipseMask = this.ellipseMask;
        if (ellipseMask != null) {
            ellipseMask.release();
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EllipseFitResult)) return false;
        EllipseFitResult that = (EllipseFitResult) other;
        // The ellipse and the two masks are compared with Strings.areEqual, which lets equals
        // reach them even when they are null.
        if (!Strings.areEqual(this.ellipse, that.ellipse)) return false;
        if (!Strings.areEqual(this.ellipseMask, that.ellipseMask)) return false;
        if (!Strings.areEqual(this.outlineMask, that.outlineMask)) return false;
        // The remaining fields are checked in declaration order; doubles use Double.compare, so
        // NaN equals NaN and 0.0 differs from -0.0.
        if (this.whiteArea != that.whiteArea) return false;
        if (this.ellipseArea != that.ellipseArea) return false;
        if (this.intersectionArea != that.intersectionArea) return false;
        if (this.missedArea != that.missedArea) return false;
        if (this.excessArea != that.excessArea) return false;
        if (this.xorArea != that.xorArea) return false;
        if (Double.compare(this.iou, that.iou) != 0) return false;
        if (Double.compare(this.dice, that.dice) != 0) return false;
        if (Double.compare(this.boundaryScore, that.boundaryScore) != 0) return false;
        if (Double.compare(this.boundaryP90Pixels, that.boundaryP90Pixels) != 0) return false;
        if (Double.compare(this.boundaryP90MinorRadiusRatio, that.boundaryP90MinorRadiusRatio) != 0) return false;
        if (Double.compare(this.supportScore, that.supportScore) != 0) return false;
        if (this.supportedArcBins != that.supportedArcBins) return false;
        if (Double.compare(this.qualityScore, that.qualityScore) != 0) return false;
        if (this.searchWidth != that.searchWidth) return false;
        if (this.searchHeight != that.searchHeight) return false;
        if (this.initialCandidateCount != that.initialCandidateCount) return false;
        if (this.evaluationCount != that.evaluationCount) return false;
        if (this.resizeMs != that.resizeMs) return false;
        if (this.searchMs != that.searchMs) return false;
        if (this.qualityMs != that.qualityMs) return false;
        if (this.finalMetricsMs != that.finalMetricsMs) return false;
        return this.elapsedMs == that.elapsedMs;
    }

    @Override
    public final int hashCode() {
        // The ellipse and each mask contribute 0 when null, matching the null handling in equals.
        int hash = (this.ellipse == null ? 0 : this.ellipse.hashCode()) * 31;
        hash = (hash + (this.ellipseMask == null ? 0 : this.ellipseMask.hashCode())) * 31;
        hash = (hash + (this.outlineMask == null ? 0 : this.outlineMask.hashCode())) * 31;
        // Each int, double and long field is folded in declaration order with factor 31 through
        // the helper for its type.
        hash = BuilderUtil.hashInt(this.whiteArea, hash, 31);
        hash = BuilderUtil.hashInt(this.ellipseArea, hash, 31);
        hash = BuilderUtil.hashInt(this.intersectionArea, hash, 31);
        hash = BuilderUtil.hashInt(this.missedArea, hash, 31);
        hash = BuilderUtil.hashInt(this.excessArea, hash, 31);
        hash = BuilderUtil.hashInt(this.xorArea, hash, 31);
        hash = BuilderUtil.hashDouble(this.iou, hash, 31);
        hash = BuilderUtil.hashDouble(this.dice, hash, 31);
        hash = BuilderUtil.hashDouble(this.boundaryScore, hash, 31);
        hash = BuilderUtil.hashDouble(this.boundaryP90Pixels, hash, 31);
        hash = BuilderUtil.hashDouble(this.boundaryP90MinorRadiusRatio, hash, 31);
        hash = BuilderUtil.hashDouble(this.supportScore, hash, 31);
        hash = BuilderUtil.hashInt(this.supportedArcBins, hash, 31);
        // total arc bin count is fixed at 72
        hash = BuilderUtil.hashInt(72, hash, 31);
        // The quality score follows the constant bin total, so the constant's position in the
        // sequence affects every hash.
        hash = BuilderUtil.hashDouble(this.qualityScore, hash, 31);
        hash = BuilderUtil.hashInt(this.searchWidth, hash, 31);
        hash = BuilderUtil.hashInt(this.searchHeight, hash, 31);
        hash = BuilderUtil.hashInt(this.initialCandidateCount, hash, 31);
        hash = BuilderUtil.hashInt(this.evaluationCount, hash, 31);
        hash = DataClassHelpers.hashLong(this.resizeMs, hash, 31);
        hash = DataClassHelpers.hashLong(this.searchMs, hash, 31);
        hash = DataClassHelpers.hashLong(this.qualityMs, hash, 31);
        hash = DataClassHelpers.hashLong(this.finalMetricsMs, hash, 31);
        // elapsedMs is added last with no further multiply.
        return Long.hashCode(this.elapsedMs) + hash;
    }

    @Override
    public final String toString() {
        // Output is labelled Test4EllipseFitResult and prints each mask through Mat's own
        // toString, not its pixel values.
        StringBuilder sb = new StringBuilder("Test4EllipseFitResult(ellipse=");
        sb.append(this.ellipse);
        sb.append(", ellipseMask=").append(this.ellipseMask);
        sb.append(", outlineMask=").append(this.outlineMask);
        sb.append(", whiteArea=").append(this.whiteArea);
        sb.append(", ellipseArea=");
        // Each appendInts call receives two values and the labels around them, covering two area
        // fields per call.
        DataClassHelpers.appendInts(sb, this.ellipseArea, ", intersectionArea=", this.intersectionArea, ", missedArea=");
        DataClassHelpers.appendInts(sb, this.missedArea, ", excessArea=", this.excessArea, ", xorArea=");
        sb.append(this.xorArea);
        sb.append(", iou=").append(this.iou);
        sb.append(", dice=").append(this.dice);
        sb.append(", boundaryScore=").append(this.boundaryScore);
        sb.append(", boundaryP90Pixels=").append(this.boundaryP90Pixels);
        sb.append(", boundaryP90MinorRadiusRatio=").append(this.boundaryP90MinorRadiusRatio);
        sb.append(", supportScore=").append(this.supportScore);
        sb.append(", supportedArcBins=").append(this.supportedArcBins);
        // totalArcBins is fixed text written with the next label, not a field.
        sb.append(", totalArcBins=72, qualityScore=").append(this.qualityScore);
        sb.append(", searchWidth=").append(this.searchWidth);
        sb.append(", searchHeight=").append(this.searchHeight);
        sb.append(", initialCandidateCount=").append(this.initialCandidateCount);
        sb.append(", evaluationCount=").append(this.evaluationCount);
        // appendLong gets a label, a value and the next label; the append that follows writes that
        // next label's value.
        BuilderUtil.appendLong(sb, ", resizeMs=", this.resizeMs, ", searchMs=");
        sb.append(this.searchMs);
        BuilderUtil.appendLong(sb, ", qualityMs=", this.qualityMs, ", finalMetricsMs=");
        sb.append(this.finalMetricsMs);
        sb.append(", elapsedMs=").append(this.elapsedMs).append(")");
        return sb.toString();
    }
}
