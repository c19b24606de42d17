// kotlin.Pair under the name the decompiled files use, whose two slots some callers read as x and y; one type with tuples.Pair.
package tuples;

public class KeyValue extends Pair {
    public final Object x;
    public final Object y;

    public KeyValue(Object first, Object second) {
        super(first, second);
        this.x = first;
        this.y = second;
    }
}
