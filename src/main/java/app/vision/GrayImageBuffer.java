/*
 * Wraps a byte array with a width and height as an image value whose equality and hashing use the
 * bytes' contents rather than the array reference.
 */
package app.vision;

import helpers.BuilderUtil;
import text.TemplateSupport;

import java.util.Arrays;

public final class GrayImageBuffer {
    /**
     * The array is stored as passed, not copied, so later writes by the caller show through and
     * change equality and the hash.
     */
    public final byte[] data;
    public final int width;
    public final int height;

    public GrayImageBuffer(byte[] data, int width, int height) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GrayImageBuffer)) return false;
        GrayImageBuffer that = (GrayImageBuffer) other;
        // Arrays.equals compares element by element and returns true when both arrays are null.
        return width == that.width && height == that.height && Arrays.equals(data, that.data);
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(width) * 31;
        hash = BuilderUtil.hashInt(height, hash, 31);
        return Arrays.hashCode(data) + hash;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints every byte, so the string grows with the image size.
        String dataStr = Arrays.toString(data);
        return BuilderUtil.finishString(TemplateSupport.start("GrayImageBuffer(width=", width, ", height=", height, ", data="), dataStr, ")");
    }
}
