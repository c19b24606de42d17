// kotlin.Pair under the name the decompiled files use, whose two slots the callers read as o and p; one type with tuples.Pair.
package f9;

public final class b_2 extends tuples.Pair {
    public final Object o;
    public final Object p;

    public b_2(Object first, Object second) {
        super(first, second);
        this.o = first;
        this.p = second;
    }
}
