// kotlin.collections.CollectionsKt (listOf, arrayListOf, throwCountOverflow) under the name the decompiled files use; hands on to kotlin-stdlib.
package collections;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import java.util.Collection;
import ranges.IndexRange;

public final class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return CollectionsKt.listOf(items);
    }

    @SafeVarargs
    public static <T> List<T> of(T... items) {
        return listOf(items);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return listOf(items);
    }

    @SafeVarargs
    public static <T> ArrayList<T> arrayListOf(T... items) {
        return CollectionsKt.arrayListOf(items);
    }

    public static void throwCountOverflow() {
        CollectionsKt.throwCountOverflow();
    }

    public static IndexRange indices(Collection items) {
        return new IndexRange(0, items.size() - 1);
    }
}
