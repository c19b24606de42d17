// kotlin.ranges.IntRange under another name the decompiled files use; one class with ranges.IndexRange.
package ranges;

public final class IntRange extends IndexRange {
    public IntRange(int first, int last) {
        super(first, last);
    }
}
