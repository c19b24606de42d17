/*
 * Immutable value describing one debug image: a name, an OpenCV Mat, two millisecond values, a
 * details list, an optional brightness mean, a lossless flag and a list of quality scores. equals
 * compares every field, using Strings.areEqual for the reference fields. hashCode combines the
 * same fields in the same order with a multiplier of 31, so equal objects hash alike.
 */
package app.vision;

import java.util.List;

import org.opencv.core.Mat;

import checks.Strings;
import collections.ColorTable;
import hashing.FieldHashes;
import helpers.BuilderUtil;

public final class DebugImage {
    public final Double brightnessMean;
    public final long deltaMs;
    public final List details;
    public final long elapsedMs;
    public final Mat image;
    public final boolean lossless;
    public final String name;
    public final List qualityScores;

    // Mask bits 0x40 and 0x80 select the defaults for lossless and qualityScores.
    public DebugImage(String str, Mat mat, long j, long j2, List list, boolean z, List list2, int i) {
        // This overload always passes null for brightnessMean. Example: i = 0xC0 gives lossless
        // false and qualityScores ColorTable.EMPTY whatever z and list2 hold, while i = 0x40 keeps
        // list2 but forces lossless false.
        this(str, mat, j, j2, list, null, (i & 64) != 0 ? false : z, (i & 128) != 0 ? ColorTable.EMPTY : list2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DebugImage)) {
            return false;
        }
        DebugImage debugImage = (DebugImage) obj;
        // Long and boolean fields are compared with ==, and the reference fields go through
        // Strings.areEqual; the field order matches hashCode below.
        return Strings.areEqual(this.name, debugImage.name)
                && Strings.areEqual(this.image, debugImage.image)
                && this.elapsedMs == debugImage.elapsedMs
                && this.deltaMs == debugImage.deltaMs
                && Strings.areEqual(this.details, debugImage.details)
                && Strings.areEqual(this.brightnessMean, debugImage.brightnessMean)
                && this.lossless == debugImage.lossless
                && Strings.areEqual(this.qualityScores, debugImage.qualityScores);
    }

    /**
     * name, image, details and qualityScores are dereferenced directly, so they must be non-null
     * here; only brightnessMean may be null, and then it contributes 0.
     */
    @Override
    public final int hashCode() {
        int iHashCode = this.name.hashCode() * 31;
        int i = (this.image.hashCode() + iHashCode) * 31;
        int i1 = FieldHashes.mixLong(this.elapsedMs, i, 31);
        int i2 = FieldHashes.mixLong(this.deltaMs, i1, 31);
        int iHashCode2 = (this.details.hashCode() + i2) * 31;
        Double d = this.brightnessMean;
        int iHashCode3 = (iHashCode2 + (d == null ? 0 : d.hashCode())) * 31;
        int iHashCode4 = (Boolean.hashCode(this.lossless) + iHashCode3) * 31;
        return this.qualityScores.hashCode() + iHashCode4;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DebugImage(name=");
        sb.append(this.name);
        sb.append(", image=");
        sb.append(this.image);
        sb.append(", elapsedMs=");
        sb.append(this.elapsedMs);
        BuilderUtil.appendLongField(sb, ", deltaMs=", this.deltaMs, ", details=");
        sb.append(this.details);
        sb.append(", brightnessMean=");
        sb.append(this.brightnessMean);
        sb.append(", lossless=");
        sb.append(this.lossless);
        sb.append(", qualityScores=");
        sb.append(this.qualityScores);
        sb.append(")");
        return sb.toString();
    }

    public DebugImage(String str, Mat mat, long j, long j2, List list, Double d, boolean z, List list2) {
        this.name = str;
        this.image = mat;
        this.elapsedMs = j;
        this.deltaMs = j2;
        this.details = list;
        this.brightnessMean = d;
        this.lossless = z;
        this.qualityScores = list2;
    }
}
