// kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10) under the name the decompiled files use (P); hands on to collections.CollectionUtils2.
package g9;

import collections.CollectionUtils2;

public final class k_2 {
    private k_2() {
    }

    public static int P(Iterable items) {
        return CollectionUtils2.sizeOrDefault(items);
    }
}
