/*
 * Holds one processed frame's result as public final fields: the mask and three outline byte
 * arrays with the image size, fit statistics for three ellipse groups, counts from color-component
 * and region filtering, per-stage millisecond timings and a status string. The constructor takes
 * one argument per field in declaration order and stores each as given, without checks or copies.
 * equals compares every field, with arrays by content and doubles through Double.compare, and
 * hashCode folds the same fields with the multiplier 31, so equal frames hash alike. toString
 * prints every field, including each array element.
 */
package app.vision;

import java.util.Arrays;

import checks.Strings;

/**
 * Declared final, so the instanceof test in equals never meets a subclass with its own idea of
 * equality.
 */
public final class CombinedRingMaskFrame {
    /**
     * Enters equality first and seeds hashCode; Integer.hashCode of an int is the int itself, so a
     * width of 640 starts the hash at 640.
     */
    public final int imageWidth;
    /**
     * Nothing ties imageWidth and imageHeight to the lengths of the pixel arrays; all of them are
     * stored exactly as passed.
     */
    public final int imageHeight;
    /**
     * Compared with Double.compare, so two NaN means count as equal while 0.0 and -0.0 do not;
     * Double.hashCode follows the same rule.
     */
    public final double brightnessMean;
    /**
     * Kept by reference, not copied, so writing into the caller's array later changes this frame's
     * equality and hash, which strands it in any hash-based set or map that already holds it.
     */
    public final byte[] maskPixels;
    /**
     * The outline arrays get the same treatment as maskPixels; Arrays.equals, Arrays.hashCode and
     * Arrays.toString all accept null, so a null array is allowed and equals only another null.
     */
    public final byte[] ellipseOutlinePixels;
    public final byte[] redYellowEllipseOutlinePixels;
    public final byte[] yellowEllipseOutlinePixels;
    /**
     * The three flags are independent of the other fields in this class; for example hasEllipse
     * can be true while ellipseCenterX is null, since nothing here links them.
     */
    public final boolean hasEllipse;
    public final boolean hasRedYellowEllipse;
    public final boolean hasYellowEllipse;
    /**
     * Stored as passed; nothing here relates it to maskPixels or to coverage.
     */
    public final int pixelCount;
    /**
     * A double compared exactly through Double.compare, so two results that differ only in the
     * last bit of coverage are unequal.
     */
    public final double coverage;
    /**
     * The area counts in this group are plain ints with no range or consistency check among them.
     */
    public final int ellipseArea;
    /**
     * Like the other area counts it is taken as given; a negative value would be stored, compared
     * and hashed without complaint.
     */
    public final int ellipseIntersectionArea;
    public final int ellipseMissedArea;
    public final int ellipseExcessArea;
    public final int ellipseXorArea;
    /**
     * The three ratio fields of this ellipse are compared bit for bit through Double.compare, like
     * every double here.
     */
    public final double ellipseIou;
    public final double ellipseDice;
    public final double ellipseQualityScore;
    /**
     * Must be non-null: equals calls ellipseQualityLabel.equals and hashCode calls its hashCode,
     * and both throw NullPointerException on null. A null label on the other frame only makes
     * equals return false.
     */
    public final String ellipseQualityLabel;
    /**
     * The five boxed geometry values may be null; hashCode adds 0 for a null, and equals compares
     * them through Strings.equal rather than ==, which on boxed Double would test identity.
     */
    public final Double ellipseCenterX;
    public final Double ellipseCenterY;
    public final Double ellipseWidth;
    public final Double ellipseHeight;
    public final Double ellipseAngle;
    /**
     * Search size and the initial candidate count exist only for this first ellipse; the
     * red-yellow and yellow groups carry no matching fields.
     */
    public final int ellipseSearchWidth;
    public final int ellipseSearchHeight;
    public final int ellipseInitialCandidateCount;
    /**
     * An int count compared with == and added to the hash as its raw value.
     */
    public final int ellipseEvaluationCount;
    /**
     * The five timings of this ellipse are longs that take part in equality and hashing like every
     * other field.
     */
    public final long ellipseResizeMs;
    public final long ellipseSearchMs;
    public final long ellipseQualityMs;
    public final long ellipseFinalMetricsMs;
    public final long ellipseFitMs;
    /**
     * The red-yellow group repeats the first ellipse's error areas, ratios, label, evaluation
     * count and timings, without the area, intersection, geometry and search fields.
     */
    public final int redYellowEllipseXorArea;
    public final int redYellowEllipseMissedArea;
    public final int redYellowEllipseExcessArea;
    public final double redYellowEllipseIou;
    public final double redYellowEllipseDice;
    public final double redYellowEllipseQualityScore;
    /**
     * Must be non-null for the same reason as ellipseQualityLabel, since equals and hashCode call
     * methods on it.
     */
    public final String redYellowEllipseQualityLabel;
    /**
     * The only count in this group; there is no search size or initial candidate count for it.
     */
    public final int redYellowEllipseEvaluationCount;
    public final long redYellowEllipseResizeMs;
    public final long redYellowEllipseSearchMs;
    public final long redYellowEllipseQualityMs;
    public final long redYellowEllipseFinalMetricsMs;
    public final long redYellowEllipseFitMs;
    /**
     * The yellow group has the same shape as the red-yellow group, field for field.
     */
    public final int yellowEllipseXorArea;
    public final int yellowEllipseMissedArea;
    public final int yellowEllipseExcessArea;
    public final double yellowEllipseIou;
    public final double yellowEllipseDice;
    public final double yellowEllipseQualityScore;
    /**
     * Must be non-null, as equals and hashCode dereference it.
     */
    public final String yellowEllipseQualityLabel;
    public final int yellowEllipseEvaluationCount;
    public final long yellowEllipseResizeMs;
    public final long yellowEllipseSearchMs;
    public final long yellowEllipseQualityMs;
    public final long yellowEllipseFinalMetricsMs;
    public final long yellowEllipseFitMs;
    /**
     * Both kernel sizes are stored as given; nothing here checks their sign or size.
     */
    public final int colorMorphologyDilationKernelSize;
    public final int colorMorphologyErosionKernelSize;
    /**
     * Nothing enforces that retained plus removed equals colorComponentCount; the three counts are
     * independent values in this class.
     */
    public final int colorComponentCount;
    public final int retainedColorComponentCount;
    public final int removedColorComponentCount;
    public final int yellowAreaRemovedComponentCount;
    /**
     * This pixel total and the next are long rather than int, so their hash uses Long.hashCode,
     * which folds the high and low 32 bits together.
     */
    public final long yellowAreaRemovedPixelCount;
    public final long yellowMaxComponentAreaPixels;
    /**
     * Region counts and selectedRegionArea are plain ints with no check relating them to each
     * other.
     */
    public final int rawThreeColorRegionCount;
    public final int threeColorRegionCount;
    public final int yellowDominantRejectedRegionCount;
    /**
     * An int area that, like pixelCount, has no link in this class to the pixel arrays.
     */
    public final int selectedRegionArea;
    /**
     * Every timing from here to detectorTotalMs is a long that enters equals, so two frames with
     * identical pixels and statistics but preprocessMs of 12 and 13 are unequal.
     */
    public final long preprocessMs;
    public final long segmentationMs;
    public final long hsvConversionMs;
    /**
     * Passed in separately from the per-color timings below; nothing in this class derives one
     * from the others.
     */
    public final long colorPipelineWallMs;
    public final long morphologyWallMs;
    public final long blueThresholdMs;
    public final long blueAdvantageFilterMs;
    public final long blueMorphologyMs;
    public final long blueSegmentationMs;
    public final long redThresholdMs;
    public final long redMorphologyMs;
    public final long redSegmentationMs;
    public final long yellowThresholdMs;
    public final long yellowMorphologyMs;
    public final long yellowSegmentationMs;
    /**
     * Each remaining stage timing is passed in on its own; none is computed here.
     */
    public final long combinedMaskMs;
    public final long connectionFilterMs;
    public final long largestRegionMs;
    public final long ellipseTargetMaskPreparationMs;
    public final long independentEllipsesMs;
    public final long outputCopyMs;
    /**
     * Stored as passed and not derived from the stage timings above.
     */
    public final long detectorTotalMs;
    /**
     * Must be non-null: equals ends with status.equals and hashCode with status.hashCode, so a
     * null status throws NullPointerException there.
     */
    public final String status;

    /**
     * Takes one parameter per field in declaration order; long runs of same-typed parameters, such
     * as the int area counts or the long timings, let two swapped arguments compile without error,
     * so match each argument to its name when calling.
     */
    public CombinedRingMaskFrame(
            int imageWidth,
            int imageHeight,
            double brightnessMean,
            byte[] maskPixels,
            byte[] ellipseOutlinePixels,
            byte[] redYellowEllipseOutlinePixels,
            byte[] yellowEllipseOutlinePixels,
            boolean hasEllipse,
            boolean hasRedYellowEllipse,
            boolean hasYellowEllipse,
            int pixelCount,
            double coverage,
            int ellipseArea,
            int ellipseIntersectionArea,
            int ellipseMissedArea,
            int ellipseExcessArea,
            int ellipseXorArea,
            double ellipseIou,
            double ellipseDice,
            double ellipseQualityScore,
            String ellipseQualityLabel,
            Double ellipseCenterX,
            Double ellipseCenterY,
            Double ellipseWidth,
            Double ellipseHeight,
            Double ellipseAngle,
            int ellipseSearchWidth,
            int ellipseSearchHeight,
            int ellipseInitialCandidateCount,
            int ellipseEvaluationCount,
            long ellipseResizeMs,
            long ellipseSearchMs,
            long ellipseQualityMs,
            long ellipseFinalMetricsMs,
            long ellipseFitMs,
            int redYellowEllipseXorArea,
            int redYellowEllipseMissedArea,
            int redYellowEllipseExcessArea,
            double redYellowEllipseIou,
            double redYellowEllipseDice,
            double redYellowEllipseQualityScore,
            String redYellowEllipseQualityLabel,
            int redYellowEllipseEvaluationCount,
            long redYellowEllipseResizeMs,
            long redYellowEllipseSearchMs,
            long redYellowEllipseQualityMs,
            long redYellowEllipseFinalMetricsMs,
            long redYellowEllipseFitMs,
            int yellowEllipseXorArea,
            int yellowEllipseMissedArea,
            int yellowEllipseExcessArea,
            double yellowEllipseIou,
            double yellowEllipseDice,
            double yellowEllipseQualityScore,
            String yellowEllipseQualityLabel,
            int yellowEllipseEvaluationCount,
            long yellowEllipseResizeMs,
            long yellowEllipseSearchMs,
            long yellowEllipseQualityMs,
            long yellowEllipseFinalMetricsMs,
            long yellowEllipseFitMs,
            int colorMorphologyDilationKernelSize,
            int colorMorphologyErosionKernelSize,
            int colorComponentCount,
            int retainedColorComponentCount,
            int removedColorComponentCount,
            int yellowAreaRemovedComponentCount,
            long yellowAreaRemovedPixelCount,
            long yellowMaxComponentAreaPixels,
            int rawThreeColorRegionCount,
            int threeColorRegionCount,
            int yellowDominantRejectedRegionCount,
            int selectedRegionArea,
            long preprocessMs,
            long segmentationMs,
            long hsvConversionMs,
            long colorPipelineWallMs,
            long morphologyWallMs,
            long blueThresholdMs,
            long blueAdvantageFilterMs,
            long blueMorphologyMs,
            long blueSegmentationMs,
            long redThresholdMs,
            long redMorphologyMs,
            long redSegmentationMs,
            long yellowThresholdMs,
            long yellowMorphologyMs,
            long yellowSegmentationMs,
            long combinedMaskMs,
            long connectionFilterMs,
            long largestRegionMs,
            long ellipseTargetMaskPreparationMs,
            long independentEllipsesMs,
            long outputCopyMs,
            long detectorTotalMs,
            String status
    ) {
        // Each assignment stores the argument itself; the byte arrays are shared with the caller
        // rather than cloned, and no argument is validated.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.brightnessMean = brightnessMean;
        this.maskPixels = maskPixels;
        this.ellipseOutlinePixels = ellipseOutlinePixels;
        this.redYellowEllipseOutlinePixels = redYellowEllipseOutlinePixels;
        this.yellowEllipseOutlinePixels = yellowEllipseOutlinePixels;
        this.hasEllipse = hasEllipse;
        this.hasRedYellowEllipse = hasRedYellowEllipse;
        this.hasYellowEllipse = hasYellowEllipse;
        this.pixelCount = pixelCount;
        this.coverage = coverage;
        this.ellipseArea = ellipseArea;
        this.ellipseIntersectionArea = ellipseIntersectionArea;
        this.ellipseMissedArea = ellipseMissedArea;
        this.ellipseExcessArea = ellipseExcessArea;
        this.ellipseXorArea = ellipseXorArea;
        this.ellipseIou = ellipseIou;
        this.ellipseDice = ellipseDice;
        this.ellipseQualityScore = ellipseQualityScore;
        this.ellipseQualityLabel = ellipseQualityLabel;
        this.ellipseCenterX = ellipseCenterX;
        this.ellipseCenterY = ellipseCenterY;
        this.ellipseWidth = ellipseWidth;
        this.ellipseHeight = ellipseHeight;
        this.ellipseAngle = ellipseAngle;
        this.ellipseSearchWidth = ellipseSearchWidth;
        this.ellipseSearchHeight = ellipseSearchHeight;
        this.ellipseInitialCandidateCount = ellipseInitialCandidateCount;
        this.ellipseEvaluationCount = ellipseEvaluationCount;
        this.ellipseResizeMs = ellipseResizeMs;
        this.ellipseSearchMs = ellipseSearchMs;
        this.ellipseQualityMs = ellipseQualityMs;
        this.ellipseFinalMetricsMs = ellipseFinalMetricsMs;
        this.ellipseFitMs = ellipseFitMs;
        this.redYellowEllipseXorArea = redYellowEllipseXorArea;
        this.redYellowEllipseMissedArea = redYellowEllipseMissedArea;
        this.redYellowEllipseExcessArea = redYellowEllipseExcessArea;
        this.redYellowEllipseIou = redYellowEllipseIou;
        this.redYellowEllipseDice = redYellowEllipseDice;
        this.redYellowEllipseQualityScore = redYellowEllipseQualityScore;
        this.redYellowEllipseQualityLabel = redYellowEllipseQualityLabel;
        this.redYellowEllipseEvaluationCount = redYellowEllipseEvaluationCount;
        this.redYellowEllipseResizeMs = redYellowEllipseResizeMs;
        this.redYellowEllipseSearchMs = redYellowEllipseSearchMs;
        this.redYellowEllipseQualityMs = redYellowEllipseQualityMs;
        this.redYellowEllipseFinalMetricsMs = redYellowEllipseFinalMetricsMs;
        this.redYellowEllipseFitMs = redYellowEllipseFitMs;
        this.yellowEllipseXorArea = yellowEllipseXorArea;
        this.yellowEllipseMissedArea = yellowEllipseMissedArea;
        this.yellowEllipseExcessArea = yellowEllipseExcessArea;
        this.yellowEllipseIou = yellowEllipseIou;
        this.yellowEllipseDice = yellowEllipseDice;
        this.yellowEllipseQualityScore = yellowEllipseQualityScore;
        this.yellowEllipseQualityLabel = yellowEllipseQualityLabel;
        this.yellowEllipseEvaluationCount = yellowEllipseEvaluationCount;
        this.yellowEllipseResizeMs = yellowEllipseResizeMs;
        this.yellowEllipseSearchMs = yellowEllipseSearchMs;
        this.yellowEllipseQualityMs = yellowEllipseQualityMs;
        this.yellowEllipseFinalMetricsMs = yellowEllipseFinalMetricsMs;
        this.yellowEllipseFitMs = yellowEllipseFitMs;
        this.colorMorphologyDilationKernelSize = colorMorphologyDilationKernelSize;
        this.colorMorphologyErosionKernelSize = colorMorphologyErosionKernelSize;
        this.colorComponentCount = colorComponentCount;
        this.retainedColorComponentCount = retainedColorComponentCount;
        this.removedColorComponentCount = removedColorComponentCount;
        this.yellowAreaRemovedComponentCount = yellowAreaRemovedComponentCount;
        this.yellowAreaRemovedPixelCount = yellowAreaRemovedPixelCount;
        this.yellowMaxComponentAreaPixels = yellowMaxComponentAreaPixels;
        this.rawThreeColorRegionCount = rawThreeColorRegionCount;
        this.threeColorRegionCount = threeColorRegionCount;
        this.yellowDominantRejectedRegionCount = yellowDominantRejectedRegionCount;
        this.selectedRegionArea = selectedRegionArea;
        this.preprocessMs = preprocessMs;
        this.segmentationMs = segmentationMs;
        this.hsvConversionMs = hsvConversionMs;
        this.colorPipelineWallMs = colorPipelineWallMs;
        this.morphologyWallMs = morphologyWallMs;
        this.blueThresholdMs = blueThresholdMs;
        this.blueAdvantageFilterMs = blueAdvantageFilterMs;
        this.blueMorphologyMs = blueMorphologyMs;
        this.blueSegmentationMs = blueSegmentationMs;
        this.redThresholdMs = redThresholdMs;
        this.redMorphologyMs = redMorphologyMs;
        this.redSegmentationMs = redSegmentationMs;
        this.yellowThresholdMs = yellowThresholdMs;
        this.yellowMorphologyMs = yellowMorphologyMs;
        this.yellowSegmentationMs = yellowSegmentationMs;
        this.combinedMaskMs = combinedMaskMs;
        this.connectionFilterMs = connectionFilterMs;
        this.largestRegionMs = largestRegionMs;
        this.ellipseTargetMaskPreparationMs = ellipseTargetMaskPreparationMs;
        this.independentEllipsesMs = independentEllipsesMs;
        this.outputCopyMs = outputCopyMs;
        this.detectorTotalMs = detectorTotalMs;
        this.status = status;
    }

    /**
     * Compares every field: ints, booleans and longs with ==, doubles with Double.compare, arrays
     * by content, labels and status with String.equals, and the boxed geometry through
     * Strings.equal.
     */
    @Override
    public boolean equals(Object o) {
        // Identity shortcut that skips comparing the pixel arrays element by element.
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(o instanceof CombinedRingMaskFrame)) return false;
        CombinedRingMaskFrame that = (CombinedRingMaskFrame) o;
        // The && chain stops at the first mismatch, so a null ellipseQualityLabel on this frame
        // throws only when every field before it matched.
        return imageWidth == that.imageWidth &&
                imageHeight == that.imageHeight &&
                Double.compare(brightnessMean, that.brightnessMean) == 0 &&
                Arrays.equals(maskPixels, that.maskPixels) &&
                Arrays.equals(ellipseOutlinePixels, that.ellipseOutlinePixels) &&
                Arrays.equals(redYellowEllipseOutlinePixels, that.redYellowEllipseOutlinePixels) &&
                Arrays.equals(yellowEllipseOutlinePixels, that.yellowEllipseOutlinePixels) &&
                hasEllipse == that.hasEllipse &&
                hasRedYellowEllipse == that.hasRedYellowEllipse &&
                hasYellowEllipse == that.hasYellowEllipse &&
                pixelCount == that.pixelCount &&
                Double.compare(coverage, that.coverage) == 0 &&
                ellipseArea == that.ellipseArea &&
                ellipseIntersectionArea == that.ellipseIntersectionArea &&
                ellipseMissedArea == that.ellipseMissedArea &&
                ellipseExcessArea == that.ellipseExcessArea &&
                ellipseXorArea == that.ellipseXorArea &&
                Double.compare(ellipseIou, that.ellipseIou) == 0 &&
                Double.compare(ellipseDice, that.ellipseDice) == 0 &&
                Double.compare(ellipseQualityScore, that.ellipseQualityScore) == 0 &&
                ellipseQualityLabel.equals(that.ellipseQualityLabel) &&
                Strings.equal(ellipseCenterX, that.ellipseCenterX) &&
                Strings.equal(ellipseCenterY, that.ellipseCenterY) &&
                Strings.equal(ellipseWidth, that.ellipseWidth) &&
                Strings.equal(ellipseHeight, that.ellipseHeight) &&
                Strings.equal(ellipseAngle, that.ellipseAngle) &&
                ellipseSearchWidth == that.ellipseSearchWidth &&
                ellipseSearchHeight == that.ellipseSearchHeight &&
                ellipseInitialCandidateCount == that.ellipseInitialCandidateCount &&
                ellipseEvaluationCount == that.ellipseEvaluationCount &&
                ellipseResizeMs == that.ellipseResizeMs &&
                ellipseSearchMs == that.ellipseSearchMs &&
                ellipseQualityMs == that.ellipseQualityMs &&
                ellipseFinalMetricsMs == that.ellipseFinalMetricsMs &&
                ellipseFitMs == that.ellipseFitMs &&
                redYellowEllipseXorArea == that.redYellowEllipseXorArea &&
                redYellowEllipseMissedArea == that.redYellowEllipseMissedArea &&
                redYellowEllipseExcessArea == that.redYellowEllipseExcessArea &&
                Double.compare(redYellowEllipseIou, that.redYellowEllipseIou) == 0 &&
                Double.compare(redYellowEllipseDice, that.redYellowEllipseDice) == 0 &&
                Double.compare(redYellowEllipseQualityScore, that.redYellowEllipseQualityScore) == 0 &&
                redYellowEllipseQualityLabel.equals(that.redYellowEllipseQualityLabel) &&
                redYellowEllipseEvaluationCount == that.redYellowEllipseEvaluationCount &&
                redYellowEllipseResizeMs == that.redYellowEllipseResizeMs &&
                redYellowEllipseSearchMs == that.redYellowEllipseSearchMs &&
                redYellowEllipseQualityMs == that.redYellowEllipseQualityMs &&
                redYellowEllipseFinalMetricsMs == that.redYellowEllipseFinalMetricsMs &&
                redYellowEllipseFitMs == that.redYellowEllipseFitMs &&
                yellowEllipseXorArea == that.yellowEllipseXorArea &&
                yellowEllipseMissedArea == that.yellowEllipseMissedArea &&
                yellowEllipseExcessArea == that.yellowEllipseExcessArea &&
                Double.compare(yellowEllipseIou, that.yellowEllipseIou) == 0 &&
                Double.compare(yellowEllipseDice, that.yellowEllipseDice) == 0 &&
                Double.compare(yellowEllipseQualityScore, that.yellowEllipseQualityScore) == 0 &&
                yellowEllipseQualityLabel.equals(that.yellowEllipseQualityLabel) &&
                yellowEllipseEvaluationCount == that.yellowEllipseEvaluationCount &&
                colorMorphologyDilationKernelSize == that.colorMorphologyDilationKernelSize &&
                colorMorphologyErosionKernelSize == that.colorMorphologyErosionKernelSize &&
                yellowEllipseResizeMs == that.yellowEllipseResizeMs &&
                yellowEllipseSearchMs == that.yellowEllipseSearchMs &&
                yellowEllipseQualityMs == that.yellowEllipseQualityMs &&
                yellowEllipseFinalMetricsMs == that.yellowEllipseFinalMetricsMs &&
                yellowEllipseFitMs == that.yellowEllipseFitMs &&
                colorComponentCount == that.colorComponentCount &&
                retainedColorComponentCount == that.retainedColorComponentCount &&
                removedColorComponentCount == that.removedColorComponentCount &&
                yellowAreaRemovedComponentCount == that.yellowAreaRemovedComponentCount &&
                yellowAreaRemovedPixelCount == that.yellowAreaRemovedPixelCount &&
                yellowMaxComponentAreaPixels == that.yellowMaxComponentAreaPixels &&
                rawThreeColorRegionCount == that.rawThreeColorRegionCount &&
                threeColorRegionCount == that.threeColorRegionCount &&
                yellowDominantRejectedRegionCount == that.yellowDominantRejectedRegionCount &&
                selectedRegionArea == that.selectedRegionArea &&
                preprocessMs == that.preprocessMs &&
                segmentationMs == that.segmentationMs &&
                hsvConversionMs == that.hsvConversionMs &&
                colorPipelineWallMs == that.colorPipelineWallMs &&
                morphologyWallMs == that.morphologyWallMs &&
                blueThresholdMs == that.blueThresholdMs &&
                blueAdvantageFilterMs == that.blueAdvantageFilterMs &&
                blueMorphologyMs == that.blueMorphologyMs &&
                blueSegmentationMs == that.blueSegmentationMs &&
                redThresholdMs == that.redThresholdMs &&
                redMorphologyMs == that.redMorphologyMs &&
                redSegmentationMs == that.redSegmentationMs &&
                yellowThresholdMs == that.yellowThresholdMs &&
                yellowMorphologyMs == that.yellowMorphologyMs &&
                yellowSegmentationMs == that.yellowSegmentationMs &&
                combinedMaskMs == that.combinedMaskMs &&
                connectionFilterMs == that.connectionFilterMs &&
                largestRegionMs == that.largestRegionMs &&
                ellipseTargetMaskPreparationMs == that.ellipseTargetMaskPreparationMs &&
                independentEllipsesMs == that.independentEllipsesMs &&
                outputCopyMs == that.outputCopyMs &&
                detectorTotalMs == that.detectorTotalMs &&
                status.equals(that.status);
    }

    /**
     * Folds in the same fields that equals compares, each as 31 * result + fieldHash, so equal
     * frames produce equal hashes; int overflow just wraps around.
     */
    @Override
    public int hashCode() {
        int result = Integer.hashCode(imageWidth);
        // An int adds its own value; width 640 and height 480 give 31 * 640 + 480 = 20320 at this
        // step.
        result = 31 * result + imageHeight;
        // Double.hashCode hashes the bits from doubleToLongBits, matching Double.compare, so 0.0
        // and -0.0 hash differently just as they compare unequal.
        result = 31 * result + Double.hashCode(brightnessMean);
        // Arrays.hashCode walks every byte, so hashing takes time in proportion to the array
        // length; a null array contributes 0.
        result = 31 * result + Arrays.hashCode(maskPixels);
        result = 31 * result + Arrays.hashCode(ellipseOutlinePixels);
        result = 31 * result + Arrays.hashCode(redYellowEllipseOutlinePixels);
        result = 31 * result + Arrays.hashCode(yellowEllipseOutlinePixels);
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = 31 * result + Boolean.hashCode(hasEllipse);
        result = 31 * result + Boolean.hashCode(hasRedYellowEllipse);
        result = 31 * result + Boolean.hashCode(hasYellowEllipse);
        // pixelCount adds its raw value; Integer.hashCode would give the same number for every int
        // field here.
        result = 31 * result + pixelCount;
        result = 31 * result + Double.hashCode(coverage);
        result = 31 * result + ellipseArea;
        result = 31 * result + ellipseIntersectionArea;
        result = 31 * result + ellipseMissedArea;
        result = 31 * result + ellipseExcessArea;
        result = 31 * result + ellipseXorArea;
        result = 31 * result + Double.hashCode(ellipseIou);
        result = 31 * result + Double.hashCode(ellipseDice);
        result = 31 * result + Double.hashCode(ellipseQualityScore);
        // Throws NullPointerException when the label is null, unlike the boxed Doubles below.
        result = 31 * result + ellipseQualityLabel.hashCode();
        // A null boxed value adds 0; a non-null one adds Double.hashCode of its value.
        result = 31 * result + (ellipseCenterX == null ? 0 : ellipseCenterX.hashCode());
        result = 31 * result + (ellipseCenterY == null ? 0 : ellipseCenterY.hashCode());
        result = 31 * result + (ellipseWidth == null ? 0 : ellipseWidth.hashCode());
        result = 31 * result + (ellipseHeight == null ? 0 : ellipseHeight.hashCode());
        result = 31 * result + (ellipseAngle == null ? 0 : ellipseAngle.hashCode());
        result = 31 * result + ellipseSearchWidth;
        result = 31 * result + ellipseSearchHeight;
        result = 31 * result + ellipseInitialCandidateCount;
        result = 31 * result + ellipseEvaluationCount;
        // Long.hashCode xors the upper and lower halves, so a small non-negative timing such as 7
        // contributes 7.
        result = 31 * result + Long.hashCode(ellipseResizeMs);
        result = 31 * result + Long.hashCode(ellipseSearchMs);
        result = 31 * result + Long.hashCode(ellipseQualityMs);
        result = 31 * result + Long.hashCode(ellipseFinalMetricsMs);
        result = 31 * result + Long.hashCode(ellipseFitMs);
        result = 31 * result + redYellowEllipseXorArea;
        result = 31 * result + redYellowEllipseMissedArea;
        result = 31 * result + redYellowEllipseExcessArea;
        result = 31 * result + Double.hashCode(redYellowEllipseIou);
        result = 31 * result + Double.hashCode(redYellowEllipseDice);
        result = 31 * result + Double.hashCode(redYellowEllipseQualityScore);
        result = 31 * result + redYellowEllipseQualityLabel.hashCode();
        result = 31 * result + redYellowEllipseEvaluationCount;
        result = 31 * result + Long.hashCode(redYellowEllipseResizeMs);
        result = 31 * result + Long.hashCode(redYellowEllipseSearchMs);
        result = 31 * result + Long.hashCode(redYellowEllipseQualityMs);
        result = 31 * result + Long.hashCode(redYellowEllipseFinalMetricsMs);
        result = 31 * result + Long.hashCode(redYellowEllipseFitMs);
        result = 31 * result + yellowEllipseXorArea;
        result = 31 * result + yellowEllipseMissedArea;
        result = 31 * result + yellowEllipseExcessArea;
        result = 31 * result + Double.hashCode(yellowEllipseIou);
        result = 31 * result + Double.hashCode(yellowEllipseDice);
        result = 31 * result + Double.hashCode(yellowEllipseQualityScore);
        result = 31 * result + yellowEllipseQualityLabel.hashCode();
        result = 31 * result + yellowEllipseEvaluationCount;
        result = 31 * result + Long.hashCode(yellowEllipseResizeMs);
        result = 31 * result + Long.hashCode(yellowEllipseSearchMs);
        result = 31 * result + Long.hashCode(yellowEllipseQualityMs);
        result = 31 * result + Long.hashCode(yellowEllipseFinalMetricsMs);
        result = 31 * result + Long.hashCode(yellowEllipseFitMs);
        // The kernel sizes come after the yellow timings here but before them in equals; the order
        // differs, yet both cover the same fields.
        result = 31 * result + colorMorphologyDilationKernelSize;
        result = 31 * result + colorMorphologyErosionKernelSize;
        result = 31 * result + colorComponentCount;
        result = 31 * result + retainedColorComponentCount;
        result = 31 * result + removedColorComponentCount;
        result = 31 * result + yellowAreaRemovedComponentCount;
        // A long such as 5,000,000,000 has high half 1 and low half 705,032,704, so Long.hashCode
        // gives 705,032,705.
        result = 31 * result + Long.hashCode(yellowAreaRemovedPixelCount);
        result = 31 * result + Long.hashCode(yellowMaxComponentAreaPixels);
        result = 31 * result + rawThreeColorRegionCount;
        result = 31 * result + threeColorRegionCount;
        result = 31 * result + yellowDominantRejectedRegionCount;
        result = 31 * result + selectedRegionArea;
        // The stage timings start here; each adds Long.hashCode, so the hash changes whenever any
        // one timing differs, in line with equals.
        result = 31 * result + Long.hashCode(preprocessMs);
        result = 31 * result + Long.hashCode(segmentationMs);
        result = 31 * result + Long.hashCode(hsvConversionMs);
        result = 31 * result + Long.hashCode(colorPipelineWallMs);
        result = 31 * result + Long.hashCode(morphologyWallMs);
        result = 31 * result + Long.hashCode(blueThresholdMs);
        result = 31 * result + Long.hashCode(blueAdvantageFilterMs);
        result = 31 * result + Long.hashCode(blueMorphologyMs);
        result = 31 * result + Long.hashCode(blueSegmentationMs);
        result = 31 * result + Long.hashCode(redThresholdMs);
        result = 31 * result + Long.hashCode(redMorphologyMs);
        result = 31 * result + Long.hashCode(redSegmentationMs);
        result = 31 * result + Long.hashCode(yellowThresholdMs);
        result = 31 * result + Long.hashCode(yellowMorphologyMs);
        result = 31 * result + Long.hashCode(yellowSegmentationMs);
        result = 31 * result + Long.hashCode(combinedMaskMs);
        result = 31 * result + Long.hashCode(connectionFilterMs);
        result = 31 * result + Long.hashCode(largestRegionMs);
        result = 31 * result + Long.hashCode(ellipseTargetMaskPreparationMs);
        result = 31 * result + Long.hashCode(independentEllipsesMs);
        result = 31 * result + Long.hashCode(outputCopyMs);
        result = 31 * result + Long.hashCode(detectorTotalMs);
        // status is folded in last and must be non-null.
        return 31 * result + status.hashCode();
    }

    /**
     * Lists every field as name=value in declaration order; arrays go through Arrays.toString,
     * which prints each byte as a signed number, so a stored 0xFF shows as -1, and a 100,000-byte
     * mask adds 100,000 numbers to the string.
     */
    @Override
    public String toString() {
        // String concatenation prints a null Double, label or array as null instead of throwing,
        // so toString works even on frames whose equals or hashCode would throw.
        return "CombinedRingMaskFrame(" +
                "imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", brightnessMean=" + brightnessMean +
                ", maskPixels=" + Arrays.toString(maskPixels) +
                ", ellipseOutlinePixels=" + Arrays.toString(ellipseOutlinePixels) +
                ", redYellowEllipseOutlinePixels=" + Arrays.toString(redYellowEllipseOutlinePixels) +
                ", yellowEllipseOutlinePixels=" + Arrays.toString(yellowEllipseOutlinePixels) +
                ", hasEllipse=" + hasEllipse +
                ", hasRedYellowEllipse=" + hasRedYellowEllipse +
                ", hasYellowEllipse=" + hasYellowEllipse +
                ", pixelCount=" + pixelCount +
                ", coverage=" + coverage +
                ", ellipseArea=" + ellipseArea +
                ", ellipseIntersectionArea=" + ellipseIntersectionArea +
                ", ellipseMissedArea=" + ellipseMissedArea +
                ", ellipseExcessArea=" + ellipseExcessArea +
                ", ellipseXorArea=" + ellipseXorArea +
                ", ellipseIou=" + ellipseIou +
                ", ellipseDice=" + ellipseDice +
                ", ellipseQualityScore=" + ellipseQualityScore +
                ", ellipseQualityLabel=" + ellipseQualityLabel +
                ", ellipseCenterX=" + ellipseCenterX +
                ", ellipseCenterY=" + ellipseCenterY +
                ", ellipseWidth=" + ellipseWidth +
                ", ellipseHeight=" + ellipseHeight +
                ", ellipseAngle=" + ellipseAngle +
                ", ellipseSearchWidth=" + ellipseSearchWidth +
                ", ellipseSearchHeight=" + ellipseSearchHeight +
                ", ellipseInitialCandidateCount=" + ellipseInitialCandidateCount +
                ", ellipseEvaluationCount=" + ellipseEvaluationCount +
                ", ellipseResizeMs=" + ellipseResizeMs +
                ", ellipseSearchMs=" + ellipseSearchMs +
                ", ellipseQualityMs=" + ellipseQualityMs +
                ", ellipseFinalMetricsMs=" + ellipseFinalMetricsMs +
                ", ellipseFitMs=" + ellipseFitMs +
                ", redYellowEllipseXorArea=" + redYellowEllipseXorArea +
                ", redYellowEllipseMissedArea=" + redYellowEllipseMissedArea +
                ", redYellowEllipseExcessArea=" + redYellowEllipseExcessArea +
                ", redYellowEllipseIou=" + redYellowEllipseIou +
                ", redYellowEllipseDice=" + redYellowEllipseDice +
                ", redYellowEllipseQualityScore=" + redYellowEllipseQualityScore +
                ", redYellowEllipseQualityLabel=" + redYellowEllipseQualityLabel +
                ", redYellowEllipseEvaluationCount=" + redYellowEllipseEvaluationCount +
                ", redYellowEllipseResizeMs=" + redYellowEllipseResizeMs +
                ", redYellowEllipseSearchMs=" + redYellowEllipseSearchMs +
                ", redYellowEllipseQualityMs=" + redYellowEllipseQualityMs +
                ", redYellowEllipseFinalMetricsMs=" + redYellowEllipseFinalMetricsMs +
                ", redYellowEllipseFitMs=" + redYellowEllipseFitMs +
                ", yellowEllipseXorArea=" + yellowEllipseXorArea +
                ", yellowEllipseMissedArea=" + yellowEllipseMissedArea +
                ", yellowEllipseExcessArea=" + yellowEllipseExcessArea +
                ", yellowEllipseIou=" + yellowEllipseIou +
                ", yellowEllipseDice=" + yellowEllipseDice +
                ", yellowEllipseQualityScore=" + yellowEllipseQualityScore +
                ", yellowEllipseQualityLabel=" + yellowEllipseQualityLabel +
                ", yellowEllipseEvaluationCount=" + yellowEllipseEvaluationCount +
                ", yellowEllipseResizeMs=" + yellowEllipseResizeMs +
                ", yellowEllipseSearchMs=" + yellowEllipseSearchMs +
                ", yellowEllipseQualityMs=" + yellowEllipseQualityMs +
                ", yellowEllipseFinalMetricsMs=" + yellowEllipseFinalMetricsMs +
                ", yellowEllipseFitMs=" + yellowEllipseFitMs +
                ", colorMorphologyDilationKernelSize=" + colorMorphologyDilationKernelSize +
                ", colorMorphologyErosionKernelSize=" + colorMorphologyErosionKernelSize +
                ", colorComponentCount=" + colorComponentCount +
                ", retainedColorComponentCount=" + retainedColorComponentCount +
                ", removedColorComponentCount=" + removedColorComponentCount +
                ", yellowAreaRemovedComponentCount=" + yellowAreaRemovedComponentCount +
                ", yellowAreaRemovedPixelCount=" + yellowAreaRemovedPixelCount +
                ", yellowMaxComponentAreaPixels=" + yellowMaxComponentAreaPixels +
                ", rawThreeColorRegionCount=" + rawThreeColorRegionCount +
                ", threeColorRegionCount=" + threeColorRegionCount +
                ", yellowDominantRejectedRegionCount=" + yellowDominantRejectedRegionCount +
                ", selectedRegionArea=" + selectedRegionArea +
                ", preprocessMs=" + preprocessMs +
                ", segmentationMs=" + segmentationMs +
                ", hsvConversionMs=" + hsvConversionMs +
                ", colorPipelineWallMs=" + colorPipelineWallMs +
                ", morphologyWallMs=" + morphologyWallMs +
                ", blueThresholdMs=" + blueThresholdMs +
                ", blueAdvantageFilterMs=" + blueAdvantageFilterMs +
                ", blueMorphologyMs=" + blueMorphologyMs +
                ", blueSegmentationMs=" + blueSegmentationMs +
                ", redThresholdMs=" + redThresholdMs +
                ", redMorphologyMs=" + redMorphologyMs +
                ", redSegmentationMs=" + redSegmentationMs +
                ", yellowThresholdMs=" + yellowThresholdMs +
                ", yellowMorphologyMs=" + yellowMorphologyMs +
                ", yellowSegmentationMs=" + yellowSegmentationMs +
                ", combinedMaskMs=" + combinedMaskMs +
                ", connectionFilterMs=" + connectionFilterMs +
                ", largestRegionMs=" + largestRegionMs +
                ", ellipseTargetMaskPreparationMs=" + ellipseTargetMaskPreparationMs +
                ", independentEllipsesMs=" + independentEllipsesMs +
                ", outputCopyMs=" + outputCopyMs +
                ", detectorTotalMs=" + detectorTotalMs +
                ", status=" + status
                + ")";
    }
}
