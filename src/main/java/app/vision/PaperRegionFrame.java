/*
 * Holds the recognition result for one frame as a value object that is always built through the
 * 21-argument constructor. The mask constructor yields a frame with empty collections and no
 * impact data. The copy method derives a new frame that swaps in impact data while carrying every
 * other field over. Both use bit masks to pick defaults. Equality, hashing and toString treat
 * arrays by content, so frames built from arrays with equal elements are equal.
 */
package app.vision;

import collections.ColorTable;
import checks.ValueUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 单帧识别结果
 */
public final class PaperRegionFrame {
    public final int imageWidth;
    public final int imageHeight;
    public final double brightnessMean;
    public final List contours;
    public final String status;
    public final int ringCount;
    public final boolean hasPaperRegion;
    public final float[] quad;
    public final boolean hasQuad;
    public final double[] outerEllipse;
    public final Double bestAngleDeg;
    public final Double bestScore;
    public final Double thresholdUsed;
    /**
     * impactPoints through impactError are the only fields copy can change; every other field
     * always comes from the source frame.
     */
    public final float[] impactPoints;
    public final float[] impactWarpedRects;
    public final float[] impactConfidences;
    public final long impactInferenceMs;
    public final long impactTotalMs;
    public final String impactError;
    public final String quadRejectionReason;
    public final Double minimumQuadInteriorAngleDeg;

    /**
     * 带默认值掩码的构造器。
     *
     * 其余字段走默认值：
     * <ul>
     *   <li>contours = {@link ColorTable#EMPTY}</li>
     *   <li>quad = null（掩码含 0x80 时）</li>
     *   <li>outerEllipse = new double[0]</li>
     *   <li>bestAngleDeg = null（0x400）</li>
     *   <li>bestScore = null（0x800）</li>
     *   <li>thresholdUsed = null（0x1000）</li>
     *   <li>impactPoints / impactWarpedRects / impactConfidences = 空数组</li>
     *   <li>impactInferenceMs = 0；impactTotalMs = 0</li>
     *   <li>impactError = null；quadRejectionReason = null；minimumQuadInteriorAngleDeg = null</li>
     * </ul>
     */
    public PaperRegionFrame(
            int imageWidth,
            int imageHeight,
            double brightnessMean,
            String status,
            int ringCount,
            boolean hasPaperRegion,
            float[] quad,
            boolean hasQuad,
            Double bestAngleDeg,
            Double bestScore,
            Double thresholdUsed,
            int defaultsMask
    ) {
        // Bits 0x80, 0x400, 0x800 and 0x1000 each replace one argument with null, and any other
        // bit has no effect here. For example, mask 0x480 (0x400 | 0x80) nulls quad and
        // bestAngleDeg, while bestScore and thresholdUsed keep their arguments; mask 0 keeps all
        // four. hasQuad is passed through unchanged even when quad is forced to null.
        this(imageWidth, imageHeight, brightnessMean, ColorTable.EMPTY, status, ringCount, hasPaperRegion,
                (defaultsMask & 0x80) != 0 ? null : quad, hasQuad, new double[0],
                (defaultsMask & 0x400) != 0 ? null : bestAngleDeg,
                (defaultsMask & 0x800) != 0 ? null : bestScore,
                (defaultsMask & 0x1000) != 0 ? null : thresholdUsed,
                new float[0], new float[0], new float[0],
                0L, 0L, null, null, null);
    }

    /**
     * 复制 source，替换 impact 相关字段。
     * 掩码含 0x10000 / 0x20000 / 0x40000 时，impactInferenceMs / impactTotalMs /
     * impactError 分别沿用 source 的值；其他字段全部从 source 取。
     */
    public static PaperRegionFrame copy(
            PaperRegionFrame source,
            float[] impactPoints,
            float[] impactWarpedRects,
            float[] impactConfidences,
            long impactInferenceMs,
            long impactTotalMs,
            String impactError,
            int mask
    ) {
        // Each set bit keeps the source's value instead of the argument. With mask 0x30000, the
        // new frame keeps source.impactInferenceMs and source.impactTotalMs but takes impactError
        // from the argument. With mask 0, all three come from the arguments. The three impact
        // arrays are always the arguments, whatever the mask.
        long infMs = (mask & 0x10000) != 0 ? source.impactInferenceMs : impactInferenceMs;
        long totMs = (mask & 0x20000) != 0 ? source.impactTotalMs : impactTotalMs;
        String err = (mask & 0x40000) != 0 ? source.impactError : impactError;
        // Arrays, the contours list and boxed values are passed by reference, so the copy shares
        // quad, outerEllipse and contours with source, and a write through one is seen through the
        // other.
        return new PaperRegionFrame(
                source.imageWidth,
                source.imageHeight,
                source.brightnessMean,
                source.contours,
                source.status,
                source.ringCount,
                source.hasPaperRegion,
                source.quad,
                source.hasQuad,
                source.outerEllipse,
                source.bestAngleDeg,
                source.bestScore,
                source.thresholdUsed,
                impactPoints,
                impactWarpedRects,
                impactConfidences,
                infMs,
                totMs,
                err,
                source.quadRejectionReason,
                source.minimumQuadInteriorAngleDeg
        );
    }

    /**
     * 主构造器：21 个字段按声明顺序一一赋值。
     */
    public PaperRegionFrame(
            int imageWidth,
            int imageHeight,
            double brightnessMean,
            List contours,
            String status,
            int ringCount,
            boolean hasPaperRegion,
            float[] quad,
            boolean hasQuad,
            double[] outerEllipse,
            Double bestAngleDeg,
            Double bestScore,
            Double thresholdUsed,
            float[] impactPoints,
            float[] impactWarpedRects,
            float[] impactConfidences,
            long impactInferenceMs,
            long impactTotalMs,
            String impactError,
            String quadRejectionReason,
            Double minimumQuadInteriorAngleDeg
    ) {
        // Stores every argument as given, with no null checks or defensive copies. If a caller
        // later writes into an array it passed, this frame changes, and so do its equals and
        // hashCode results.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.brightnessMean = brightnessMean;
        this.contours = contours;
        this.status = status;
        this.ringCount = ringCount;
        this.hasPaperRegion = hasPaperRegion;
        this.quad = quad;
        this.hasQuad = hasQuad;
        this.outerEllipse = outerEllipse;
        this.bestAngleDeg = bestAngleDeg;
        this.bestScore = bestScore;
        this.thresholdUsed = thresholdUsed;
        this.impactPoints = impactPoints;
        this.impactWarpedRects = impactWarpedRects;
        this.impactConfidences = impactConfidences;
        this.impactInferenceMs = impactInferenceMs;
        this.impactTotalMs = impactTotalMs;
        this.impactError = impactError;
        this.quadRejectionReason = quadRejectionReason;
        this.minimumQuadInteriorAngleDeg = minimumQuadInteriorAngleDeg;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared in declaration order and the first mismatch returns false. Arrays
        // are compared by content via Arrays.equals, so the distinct empty arrays the mask
        // constructor creates compare equal.
        if (this == o) return true;
        if (!(o instanceof PaperRegionFrame)) return false;
        PaperRegionFrame other = (PaperRegionFrame) o;
        if (imageWidth != other.imageWidth) return false;
        if (imageHeight != other.imageHeight) return false;
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, which matches the
        // Double.hashCode used for this field below.
        if (Double.compare(brightnessMean, other.brightnessMean) != 0) return false;
        if (!ValueUtils.areEqual(contours, other.contours)) return false;
        if (!ValueUtils.areEqual(status, other.status)) return false;
        if (ringCount != other.ringCount) return false;
        if (hasPaperRegion != other.hasPaperRegion) return false;
        if (!Arrays.equals(quad, other.quad)) return false;
        if (hasQuad != other.hasQuad) return false;
        if (!Arrays.equals(outerEllipse, other.outerEllipse)) return false;
        if (!ValueUtils.areEqual(bestAngleDeg, other.bestAngleDeg)) return false;
        if (!ValueUtils.areEqual(bestScore, other.bestScore)) return false;
        if (!ValueUtils.areEqual(thresholdUsed, other.thresholdUsed)) return false;
        if (!Arrays.equals(impactPoints, other.impactPoints)) return false;
        if (!Arrays.equals(impactWarpedRects, other.impactWarpedRects)) return false;
        if (!Arrays.equals(impactConfidences, other.impactConfidences)) return false;
        if (impactInferenceMs != other.impactInferenceMs) return false;
        if (impactTotalMs != other.impactTotalMs) return false;
        if (!ValueUtils.areEqual(impactError, other.impactError)) return false;
        if (!ValueUtils.areEqual(quadRejectionReason, other.quadRejectionReason)) return false;
        if (!ValueUtils.areEqual(minimumQuadInteriorAngleDeg, other.minimumQuadInteriorAngleDeg)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same fields in the same order as equals.
        // Array fields are hashed by content so that equal frames hash alike, and a null array or
        // boxed value contributes 0.
        int result = Integer.hashCode(imageWidth);
        result = 31 * result + Integer.hashCode(imageHeight);
        result = 31 * result + Double.hashCode(brightnessMean);
        // contours and status are hashed without a null guard, so hashCode needs both to be
        // non-null or it throws NullPointerException.
        result = 31 * result + contours.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + Integer.hashCode(ringCount);
        result = 31 * result + Boolean.hashCode(hasPaperRegion);
        result = 31 * result + (quad == null ? 0 : Arrays.hashCode(quad));
        result = 31 * result + Boolean.hashCode(hasQuad);
        result = 31 * result + (outerEllipse == null ? 0 : Arrays.hashCode(outerEllipse));
        result = 31 * result + (bestAngleDeg == null ? 0 : bestAngleDeg.hashCode());
        result = 31 * result + (bestScore == null ? 0 : bestScore.hashCode());
        result = 31 * result + (thresholdUsed == null ? 0 : thresholdUsed.hashCode());
        result = 31 * result + (impactPoints == null ? 0 : Arrays.hashCode(impactPoints));
        result = 31 * result + (impactWarpedRects == null ? 0 : Arrays.hashCode(impactWarpedRects));
        result = 31 * result + (impactConfidences == null ? 0 : Arrays.hashCode(impactConfidences));
        result = 31 * result + Long.hashCode(impactInferenceMs);
        result = 31 * result + Long.hashCode(impactTotalMs);
        result = 31 * result + (impactError == null ? 0 : impactError.hashCode());
        result = 31 * result + (quadRejectionReason == null ? 0 : quadRejectionReason.hashCode());
        result = 31 * result + (minimumQuadInteriorAngleDeg == null ? 0 : minimumQuadInteriorAngleDeg.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Arrays are expanded with Arrays.toString so that their elements print rather than an
        // identity string, and a null array prints as null. The remaining fields go through string
        // concatenation, which also prints null for null references.
        String quadStr = quad == null ? "null" : Arrays.toString(quad);
        String outerEllipseStr = outerEllipse == null ? "null" : Arrays.toString(outerEllipse);
        String impactPointsStr = impactPoints == null ? "null" : Arrays.toString(impactPoints);
        String impactWarpedRectsStr = impactWarpedRects == null ? "null" : Arrays.toString(impactWarpedRects);
        String impactConfidencesStr = impactConfidences == null ? "null" : Arrays.toString(impactConfidences);
        return "PaperRegionFrame("
                + "imageWidth=" + imageWidth
                + ", imageHeight=" + imageHeight
                + ", brightnessMean=" + brightnessMean
                + ", contours=" + contours
                + ", status=" + status
                + ", ringCount=" + ringCount
                + ", hasPaperRegion=" + hasPaperRegion
                + ", quad=" + quadStr
                + ", hasQuad=" + hasQuad
                + ", outerEllipse=" + outerEllipseStr
                + ", bestAngleDeg=" + bestAngleDeg
                + ", bestScore=" + bestScore
                + ", thresholdUsed=" + thresholdUsed
                + ", impactPoints=" + impactPointsStr
                + ", impactWarpedRects=" + impactWarpedRectsStr
                + ", impactConfidences=" + impactConfidencesStr
                + ", impactInferenceMs=" + impactInferenceMs
                + ", impactTotalMs=" + impactTotalMs
                + ", impactError=" + impactError
                + ", quadRejectionReason=" + quadRejectionReason
                + ", minimumQuadInteriorAngleDeg=" + minimumQuadInteriorAngleDeg
                + ")";
    }
}
