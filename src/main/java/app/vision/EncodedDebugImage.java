/*
 * Wraps the encoded bytes of a DebugImage together with an encode time and a reuse flag, and gives
 * the whole bundle value equality and a readable text form.
 */
package app.vision;

import hashing.FieldHashes;

import java.util.Arrays;

public final class EncodedDebugImage {
    public final DebugImage source;
    public final byte[] bytes;
    public final long encodeMs;
    public final boolean reusesMainImage;

    public EncodedDebugImage(DebugImage source, byte[] bytes, long encodeMs, boolean reusesMainImage) {
        this.source = source;
        this.bytes = bytes;
        this.encodeMs = encodeMs;
        this.reusesMainImage = reusesMainImage;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EncodedDebugImage)) return false;
        EncodedDebugImage that = (EncodedDebugImage) other;
        // Bytes are compared by content through Arrays.equals, so two separately encoded arrays
        // with the same bytes count as equal; source must be non-null or equals throws.
        return this.source.equals(that.source)
                && Arrays.equals(this.bytes, that.bytes)
                && this.encodeMs == that.encodeMs
                && this.reusesMainImage == that.reusesMainImage;
    }

    @Override
    public int hashCode() {
        // Fields are combined in the same order equals checks them, and Arrays.hashCode makes the
        // hash follow byte content rather than array identity, in line with equals.
        int h = source.hashCode() * 31;
        int h1 = (Arrays.hashCode(bytes) + h) * 31;
        int h2 = FieldHashes.hashStep(encodeMs, h1, 31);
        return Boolean.hashCode(reusesMainImage) + h2;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte, so this text grows with the encoded size.
        String b = "EncodedDebugImage(source=" + source + ", bytes=" + Arrays.toString(bytes) + ", encodeMs=" + encodeMs
                + ", reusesMainImage=" + reusesMainImage + ")";
        return b;
    }
}
