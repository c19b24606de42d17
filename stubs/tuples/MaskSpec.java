// kotlin.Triple under the name the decompiled files use (its three slots as public fields).
package tuples;

public final class MaskSpec {
    public final Object first;
    public final Object second;
    public final Object third;

    public MaskSpec(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
