// kotlin.ranges.IntProgressionIterator under the name the decompiled files use (q = hasNext, read as a field); hands on to kotlin-stdlib.
package v9;

import kotlin.collections.IntIterator;

public final class b_2 extends IntIterator {
    private final IntIterator iterator;
    public boolean q;

    b_2(IntIterator iterator) {
        this.iterator = iterator;
        this.q = iterator.hasNext();
    }

    @Override
    public boolean hasNext() {
        return q;
    }

    @Override
    public int nextInt() {
        int value = iterator.nextInt();
        q = iterator.hasNext();
        return value;
    }
}
