// media3's ParsableByteArray under the name the decompiled extractors use: M = setPosition, B = readUnsignedInt, m = readInt, F = readUnsignedLongToLong.
package m2;

public final class t_2 {
    public byte[] a;
    private int position;

    public t_2(int limit) {
        this.a = new byte[limit];
    }

    public void M(int position) {
        this.position = position;
    }

    public int m() {
        int value = ((a[position] & 0xFF) << 24) | ((a[position + 1] & 0xFF) << 16) | ((a[position + 2] & 0xFF) << 8) | (a[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    public long B() {
        return m() & 0xFFFFFFFFL;
    }

    public long F() {
        long value = (B() << 32) | B();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }
}
