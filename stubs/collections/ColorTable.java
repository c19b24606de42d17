// kotlin.collections.EmptyList under the name the decompiled files use (EMPTY, INSTANCE and DEFAULT_LIST are the one empty list).
package collections;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

public final class ColorTable extends AbstractList<Object> implements RandomAccess, Serializable {
    public static final ColorTable EMPTY = new ColorTable();
    public static final ColorTable INSTANCE = EMPTY;
    public static final ColorTable DEFAULT_LIST = EMPTY;

    private ColorTable() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }

    private Object readResolve() {
        return EMPTY;
    }
}
