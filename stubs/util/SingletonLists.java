// kotlin.collections.CollectionsKt.listOf(element) under another name the decompiled files use; hands on to util.Closeables.
package util;

import java.util.List;

public final class SingletonLists {
    private SingletonLists() {
    }

    public static List of(Object element) {
        return Closeables.listOf(element);
    }
}
