// kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10) under the names the decompiled files use; hands on to kotlin-stdlib.
package collections;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    public static int sizeOrDefault(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }

    public static int sizeOf(Iterable items) {
        return sizeOrDefault(items);
    }

    public static int capacityOf(Iterable items) {
        return sizeOrDefault(items);
    }

    public static int snapshot(Iterable items) {
        return sizeOrDefault(items);
    }
}
