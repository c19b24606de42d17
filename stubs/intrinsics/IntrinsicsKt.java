// kotlin.coroutines.intrinsics.IntrinsicsKt under the name the decompiled files use; hands on to kotlin-stdlib.
package intrinsics;

public final class IntrinsicsKt {
    private IntrinsicsKt() {
    }

    public static Object getCOROUTINE_SUSPENDED() {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
