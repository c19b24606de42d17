// R8-merged static helpers under the name the decompiled files use: y = kotlin listOf(element), e = kotlin closeFinally,
// u = CameraX ProcessCameraProvider.getInstance; hands on to kotlin-stdlib and the camera stand-in.
package y;

import android.content.Context;

import java.io.Closeable;
import java.util.List;

public final class d_2 {
    private d_2() {
    }

    public static List y(Object element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    public static void e(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    public static i0.d_2 u(Context context) {
        return u0.g_2.getInstance(context);
    }
}
