/*
 * Value for one captured frame: the frame copy, its points, the capture timestamp in microseconds
 * and the source width and height. All five fields drive equals, hashCode and toString.
 */
package app.vision;

import java.util.List;

import helpers.BuilderUtil;
import hashing.FieldHashes;

public final class Frame {
    public final CapturedFrame copy;
    /**
     * Declared as Object, although the constructor only accepts a List.
     */
    public final Object points;
    public final long captureTimestampUs;
    public final int sourceWidth;
    public final int sourceHeight;

    public Frame(CapturedFrame copy, List points, long captureTimestampUs, int sourceWidth, int sourceHeight) {
        this.copy = copy;
        this.points = points;
        this.captureTimestampUs = captureTimestampUs;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Frame)) {
            return false;
        }
        Frame frame = (Frame) other;
        // copy and points are dereferenced directly, so both must be non-null for equals and
        // hashCode.
        return this.copy.equals(frame.copy) && this.points.equals(frame.points) && this.captureTimestampUs == frame.captureTimestampUs && this.sourceWidth == frame.sourceWidth && this.sourceHeight == frame.sourceHeight;
    }

    public final int hashCode() {
        // Hashes copy, then points, then the timestamp via mixLong and the width via mixInt, all
        // with multiplier 31. sourceHeight is added last without a multiply.
        return Integer.hashCode(this.sourceHeight) + BuilderUtil.mixInt(this.sourceWidth, FieldHashes.mixLong(this.captureTimestampUs, (this.points.hashCode() + (this.copy.hashCode() * 31)) * 31, 31), 31);
    }

    public final String toString() {
        return "Frame(copy=" + this.copy + ", points=" + this.points + ", captureTimestampUs=" + this.captureTimestampUs + ", sourceWidth=" + this.sourceWidth + ", sourceHeight=" + this.sourceHeight + ")";
    }
}
