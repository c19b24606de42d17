// kotlin.collections.ArraysKt (W = asIterable, T = filterNotNull) under the name the decompiled files use; hands on to kotlin-stdlib.
package g9;

import java.util.List;
import kotlin.collections.ArraysKt;

public final class h_2 {
    private h_2() {
    }

    public static Iterable W(Object[] items) {
        return ArraysKt.asIterable(items);
    }

    public static List T(Object[] items) {
        return ArraysKt.filterNotNull(items);
    }
}
