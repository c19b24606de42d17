// kotlin.collections.SetsKt.setOf(vararg) under the name the decompiled files use (a0); hands on to kotlin-stdlib.
package g9;

import java.util.Set;
import kotlin.collections.SetsKt;

public final class w_2 {
    private w_2() {
    }

    public static Set a0(Object[] items) {
        return SetsKt.setOf(items);
    }
}
