// CameraX's ProcessCameraProvider.getInstance under the name the decompiled files use; hands on to u0.g_2.
package capture;

import android.content.Context;

public final class Closeables {
    private Closeables() {
    }

    public static futures.ProviderFuture requestProvider(Context context) {
        return u0.g_2.getInstance(context);
    }
}
