// kotlin.ranges.IntProgressionIterator under the name the decompiled files use (hasNext read as a field); hands on to kotlin-stdlib.
package ranges;

import kotlin.collections.IntIterator;

public final class ItemIterator extends IntIterator {
    private final IntIterator iterator;
    public boolean hasNext;

    ItemIterator(IntIterator iterator) {
        this.iterator = iterator;
        this.hasNext = iterator.hasNext();
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = iterator.nextInt();
        hasNext = iterator.hasNext();
        return value;
    }
}
