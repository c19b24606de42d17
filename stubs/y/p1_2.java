// CameraX's Preview under the name the decompiled files use (G = setSurfaceProvider).
package y;

import androidx.camera.core.Preview;

import options.MutableOptions;

public class p1_2 extends Preview {
    public p1_2(MutableOptions options) {
        super(options);
    }

    public final void G(Preview.SurfaceProvider surfaceProvider) {
        setSurfaceProvider(surfaceProvider);
    }
}
