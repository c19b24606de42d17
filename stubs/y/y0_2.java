// CameraX's ImageCapture under the name the decompiled files use (I = takePicture, G = getFlashMode, J = apply the pending flash mode r; no flash here).
package y;

import androidx.camera.core.ImageCapture;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import options.MutableOptions;

public class y0_2 extends ImageCapture {
    public final AtomicReference<Integer> r = new AtomicReference<>();

    public y0_2(MutableOptions options) {
        super(options);
    }

    public final void I(z_2 outputFileOptions, Executor executor, ImageCapture.OnImageSavedCallback callback) {
        takePhoto(outputFileOptions, executor, callback);
    }

    public final int G() {
        return 2;
    }

    public final void J() {
    }
}
