// kotlin.collections.CollectionsKt under the name the decompiled files use (i0 = toList, c0 = plus, b0/a0 = minOrNull/maxOrNull, e0 = sortedWith, W/Z = first/last, k0 = toSet, d0 = sorted, f0 = sumOfLong, S = max, Y = joinToString); hands on to collections.IterableUtils and kotlin-stdlib.
package g9;

import collections.IterableUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Forwards each Kotlin collection helper to kotlin-stdlib or to collections.IterableUtils; c0
 * copies the first collection into a new ArrayList and appends the second, as Kotlin's plus does.
 */
public final class i_2 {
    private i_2() {
    }

    public static List i0(Iterable items) {
        return IterableUtils.toList(items);
    }

    public static ArrayList c0(Collection first, Iterable second) {
        ArrayList result = new ArrayList(first);
        CollectionsKt.addAll(result, second);
        return result;
    }

    public static Double b0(Iterable items) {
        return IterableUtils.minOrNull(items);
    }

    public static Double a0(Iterable items) {
        return CollectionsKt.maxOrNull((Iterable<Double>) items);
    }

    public static List e0(Iterable items, Comparator comparator) {
        return IterableUtils.sortedWith(items, comparator);
    }

    public static Object W(List items) {
        return CollectionsKt.first(items);
    }

    public static Object Z(List items) {
        return CollectionsKt.last(items);
    }

    public static Set k0(Iterable items) {
        return CollectionsKt.toSet(items);
    }

    public static List d0(Iterable items) {
        return IterableUtils.sorted(items);
    }

    public static long f0(Iterable items) {
        return IterableUtils.sumLongs(items);
    }

    public static double S(Iterable items) {
        return CollectionsKt.maxOrThrow((Iterable<Double>) items);
    }

    public static String Y(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return IterableUtils.joinToString(items, separator, prefix, postfix, transform, defaults);
    }
}
