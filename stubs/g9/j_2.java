// kotlin.collections.CollectionsKt under the name the decompiled files use (M = listOf, N = mutableListOf, O = throwCountOverflow, L = indices); hands on to kotlin-stdlib.
package g9;

import collections.Lists;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class j_2 {
    private j_2() {
    }

    public static List M(Object[] items) {
        return Lists.listOf(items);
    }

    public static List N(Object[] items) {
        return CollectionsKt.mutableListOf(items);
    }

    public static void O() {
        Lists.throwCountOverflow();
    }

    public static v9.a_2 L(Collection items) {
        return v9.a_2.of(CollectionsKt.getIndices(items));
    }
}
