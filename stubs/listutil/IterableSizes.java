// kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10) under the name the decompiled files use; hands on to collections.CollectionUtils2.
package listutil;

import collections.CollectionUtils2;

public final class IterableSizes {
    private IterableSizes() {
    }

    public static int sizeOrDefault(Iterable items) {
        return CollectionUtils2.sizeOrDefault(items);
    }
}
