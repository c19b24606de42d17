// media3 value object (int, float, boolean) under the name the decompiled code uses.
package w2;

public final class d_2 {
    public final int intValue;
    public final float floatValue;
    public final boolean flag;

    public d_2(int intValue, float floatValue, boolean flag) {
        this.intValue = intValue;
        this.floatValue = floatValue;
        this.flag = flag;
    }
}
