// kotlin.ranges.RangesKt (coerceIn, until) under the name the decompiled files use; hands on to kotlin-stdlib.
package rangeutil;

import kotlin.ranges.RangesKt;
import ranges.IntRange;

public final class RangeUtils {
    private RangeUtils() {
    }

    public static double coerceIn(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static IntRange range(int from, int untilExclusive) {
        return new IntRange(from, untilExclusive - 1);
    }
}
