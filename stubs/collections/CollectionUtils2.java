// kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10) under the names the decompiled files use; hands on to kotlin-stdlib.
package collections;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    /**
     * The default is fixed at 10 in this stub, while kotlin's collectionSizeOrDefault takes it as
     * an argument.
     */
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

    public static int sizeHint(Iterable items) {
        return sizeOrDefault(items);
    }

    public static int collectionSizeOrDefault(Iterable items) {
        return sizeOrDefault(items);
    }

    public static ArrayList plus(Collection first, Iterable second) {
        ArrayList result = new ArrayList(first);
        CollectionsKt.addAll(result, second);
        return result;
    }

    public static Set toSet(Iterable items) {
        return CollectionsKt.toSet(items);
    }

    public static double average(Iterable items) {
        return CollectionsKt.averageOfDouble((Iterable<Double>) items);
    }
}
