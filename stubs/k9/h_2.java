// kotlin.coroutines.intrinsics.IntrinsicsKt under the name the decompiled files use; hands on to kotlin-stdlib.
package k9;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class h_2 {
    private h_2() {
    }

    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
