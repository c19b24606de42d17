// kotlin.ranges.IntRange (a collection's indices, 0 until n) under the name the decompiled files use, iterated by ranges.ItemIterator; hands on to kotlin-stdlib.
package ranges;

import kotlin.ranges.IntProgression;

public class IndexRange extends IntProgression {
    public IndexRange(int first, int last) {
        super(first, last, 1);
    }

    public static IndexRange until(int from, int untilExclusive) {
        return new IndexRange(from, untilExclusive - 1);
    }

    @Override
    public ItemIterator iterator() {
        return new ItemIterator(super.iterator());
    }
}
