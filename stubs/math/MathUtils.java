// kotlin.ranges.RangesKt.coerceIn and androidx.core's Preconditions.checkArgument under the name the decompiled files use; hands on to kotlin-stdlib and androidx.core.
package math;

import androidx.core.util.Preconditions;
import kotlin.ranges.RangesKt;
import ranges.IndexRange;

public class MathUtils {
    protected MathUtils() {
    }

    /**
     * With min above max every clamp overload throws IllegalArgumentException, as Kotlin's
     * coerceIn does; androidx.core's MathUtils.clamp makes no such check.
     */
    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static long clamp(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float clamp(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static double clamp(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static void checkArgument(String message, boolean ok) {
        Preconditions.checkArgument(ok, message);
    }

    public static double coerceIn(double value, double min, double max) {
        return clamp(value, min, max);
    }

    public static IndexRange until(int from, int untilExclusive) {
        return IndexRange.until(from, untilExclusive);
    }
}
