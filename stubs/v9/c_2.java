// kotlin.ranges.IntRange under the name the decompiled files use (constructed as first, last, step); one type with v9.a_2.
package v9;

public final class c_2 extends a_2 {
    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
