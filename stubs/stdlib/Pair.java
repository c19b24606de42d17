// kotlin.Pair under the name the decompiled files use; one type with tuples.Pair.
package stdlib;

public final class Pair extends tuples.Pair {
    public Pair(Object first, Object second) {
        super(first, second);
    }
}
