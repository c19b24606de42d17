// kotlin.ranges.RangesKt.coerceIn under the name the decompiled files use (clamp); hands on to math.MathUtils.
package ranges;

public final class RangeUtils extends math.MathUtils {
    private RangeUtils() {
    }
}
