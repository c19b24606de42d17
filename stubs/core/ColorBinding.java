// kotlin.Pair under the name the decompiled files use; one type with tuples.KeyValue.
package core;

public final class ColorBinding extends tuples.KeyValue {
    public ColorBinding(Object first, Object second) {
        super(first, second);
    }
}
