/*
 * Immutable record of one captured frame: a nanosecond timestamp, its JPEG-encoded bytes and the
 * rotation in degrees to apply when it is shown.
 */
package app.vision;

import java.util.Arrays;

public final class BufferedFrame {
    public final long timestampNs;
    public final byte[] jpeg;
    public final int rotationDegrees;

    public BufferedFrame(long timestampNs, byte[] jpeg, int rotationDegrees) {
        this.timestampNs = timestampNs;
        // The array is stored as passed, so later writes to it by the caller also change this
        // frame's equality and hash.
        this.jpeg = jpeg;
        this.rotationDegrees = rotationDegrees;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BufferedFrame) {
                BufferedFrame that = (BufferedFrame) o;
                if (this.timestampNs == that.timestampNs) {
                    byte[] dataA = this.jpeg;
                    byte[] dataB = that.jpeg;
                    // Arrays.equals compares contents, so two frames with separately allocated but
                    // identical bytes are equal.
                    if (Arrays.equals(dataA, dataB) && this.rotationDegrees == that.rotationDegrees) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int longHash = Long.hashCode(this.timestampNs);
        int result = longHash * 31 + Arrays.hashCode(this.jpeg);
        return result * 31 + this.rotationDegrees;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte, so the text grows with the JPEG size.
        String jpegStr = Arrays.toString(this.jpeg);
        return "BufferedFrame(timestampNs=" + this.timestampNs + ", jpeg=" + jpegStr + ", rotationDegrees=" + this.rotationDegrees + ")";
    }
}
