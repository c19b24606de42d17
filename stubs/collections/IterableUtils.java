// kotlin.collections.CollectionsKt (toList, plus, joinToString, sortedWith, sorted, take, filterNotNull, sum, average, minOrNull) under the name the decompiled files use; hands on to kotlin-stdlib.
package collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import java.util.ArrayList;
import java.util.Set;

public final class IterableUtils {
    private IterableUtils() {
    }

    public static List toList(Iterable items) {
        return CollectionsKt.toList(items);
    }

    public static List copyList(Iterable items) {
        return toList(items);
    }

    public static List copyOf(Iterable items) {
        return toList(items);
    }

    public static List plus(Collection first, Iterable second) {
        return CollectionsKt.plus(first, second);
    }

    public static List concat(Collection first, Iterable second) {
        return plus(first, second);
    }

    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        // The defaults mask follows Kotlin's default-argument bits, but this stub ignores bits 8
        // and 16. The limit is always -1 and the truncated text is always "...", so callers cannot
        // set them as kotlin's joinToString allows.
        return CollectionsKt.joinToString(items, (defaults & 1) != 0 ? ", " : separator, (defaults & 2) != 0 ? "" : prefix,
                (defaults & 4) != 0 ? "" : postfix, -1, "...", (defaults & 32) != 0 ? null : transform);
    }

    public static List sortedWith(Iterable items, Comparator comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    public static List sortBy(Iterable items, Comparator comparator) {
        return sortedWith(items, comparator);
    }

    public static List sorted(Iterable items) {
        return CollectionsKt.sorted(items);
    }

    public static List take(int count, Iterable items) {
        return CollectionsKt.take(items, count);
    }

    public static List takeFirst(int count, Iterable items) {
        return take(count, items);
    }

    public static List filterNotNull(Iterable items) {
        return CollectionsKt.filterNotNull(items);
    }

    public static List nonNull(Iterable items) {
        return filterNotNull(items);
    }

    public static long sumLongs(Iterable items) {
        return CollectionsKt.sumOfLong((Iterable<Long>) items);
    }

    public static long sum(Iterable items) {
        return sumLongs(items);
    }

    public static double average(Iterable items) {
        return CollectionsKt.averageOfDouble((Iterable<Double>) items);
    }

    public static double mean(Iterable items) {
        return average(items);
    }

    public static Double minOrNull(Iterable items) {
        return CollectionsKt.minOrNull((Iterable<Double>) items);
    }

    public static int sizeOrDefault(Iterable items) {
        return CollectionUtils2.sizeOrDefault(items);
    }

    public static Set toSet(Iterable items) {
        return CollectionsKt.toSet(items);
    }

    public static ArrayList toArrayList(Iterable items) {
        return new ArrayList(CollectionsKt.toList(items));
    }

    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return joinToString(items, separator, prefix, postfix, transform, defaults);
    }
}
