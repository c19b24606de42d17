// kotlin.collections.ArraysKt (asList, toList, joinToString, filterNotNull) under the name the decompiled files use; hands on to kotlin-stdlib.
package collections;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.ArraysKt;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> List<T> asList(T[] items) {
        return ArraysKt.asList(items);
    }

    public static List<Integer> toList(int[] items) {
        return ArraysKt.toList(items);
    }

    public static String join(String[] items) {
        return ArraysKt.joinToString(items, ", ", "", "", -1, "...", null);
    }

    public static <T> ArrayList<T> nonNullList(T[] items) {
        return ArraysKt.filterNotNullTo(items, new ArrayList<T>());
    }
}
