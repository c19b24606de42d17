/*
 * Result of one asynchronous arrow-impact inference: a flat float array of rectangle values, a
 * flat array of confidences, inference and total durations, and an optional error text. Java
 * arrays do not override equals, hashCode or toString. So all three methods go through
 * java.util.Arrays, which lets two results with element-wise identical arrays compare equal and
 * print their contents.
 */
package app.vision;

import hashing.FieldHashes;
import checks.ValueUtils;
import helpers.BuilderUtil;

import java.util.Arrays;

public final class AsyncArrowImpactResult {
    /**
     * Flat array. How its values line up with confidences is decided by whoever fills it.
     */
    public final float[] warpedRects;

    public final float[] confidences;

    public final long inferenceMs;

    public final long totalMs;

    public final String error;

    public AsyncArrowImpactResult(float[] warpedRects, float[] confidences, long inferenceMs, long totalMs, String error) {
        super();
        this.warpedRects = warpedRects;
        this.confidences = confidences;
        this.inferenceMs = inferenceMs;
        this.totalMs = totalMs;
        this.error = error;
    }

    @Override
    public boolean equals(Object other) {
        // Identity is checked first, then each field. For example, two separate float arrays both
        // holding {1f, 2f} make Arrays.equals true, where == or Object.equals would report them as
        // different.
        if (this != other) {
            if (other instanceof AsyncArrowImpactResult) {
                final AsyncArrowImpactResult that = (AsyncArrowImpactResult) other;
                return Arrays.equals(this.warpedRects, that.warpedRects) && Arrays.equals(this.confidences, that.confidences) && this.inferenceMs == that.inferenceMs && this.totalMs == that.totalMs && ValueUtils.equal(this.error, that.error);
            }
            return false;
        }
        else return true;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode reads element values, and a null array would hash to 0.
        int result = Arrays.hashCode(this.warpedRects) * 31;
        result =
            (Arrays.hashCode(this.confidences) + result) * 31;
        result = FieldHashes.mixLong(this.inferenceMs, result, 31);
        result = FieldHashes.mixLong(this.totalMs, result, 31);
        result = result + (this.error == null ? 0 : this.error.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so a result without rectangles still
        // formats.
        String arrays = Arrays.toString(this.warpedRects);
        String arrays2 = Arrays.toString(this.confidences);
        StringBuilder sb = new StringBuilder();
        sb.append("AsyncArrowImpactResult(warpedRects=");
        sb.append(arrays);
        sb.append(", confidences=");
        sb.append(arrays2);
        sb.append(", inferenceMs=");
        sb.append(this.inferenceMs);
        sb.append(", totalMs=");
        sb.append(this.totalMs);
        sb.append(", error=");
        // The error text, which may be null, and the closing parenthesis are both appended through
        // BuilderUtil.appendNullable.
        return BuilderUtil.appendNullable(sb, this.error, ")");
    }
}
