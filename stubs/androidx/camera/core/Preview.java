// Stand-in for CameraX's Preview (no camera device here): tells its surface provider when camera frames start and stop flowing.
package androidx.camera.core;

import android.graphics.Bitmap;

import options.MutableOptions;

public class Preview extends y.b2 {
    /**
     * CameraX's SurfaceProvider receives onSurfaceRequested(SurfaceRequest); this one only hears
     * streaming start and stop.
     */
    public interface SurfaceProvider {
        void onStreaming(boolean streaming);
    }

    private SurfaceProvider surfaceProvider;
    private boolean streaming;

    public Preview(MutableOptions options) {
        super(options);
    }

    public synchronized void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        this.streaming = false;
    }

    @Override
    public synchronized void onFrame(Bitmap frame, long timestampNs) {
        if (!streaming && surfaceProvider != null) {
            streaming = true;
            surfaceProvider.onStreaming(true);
        }
    }

    @Override
    public synchronized void onStopped() {
        if (streaming) {
            streaming = false;
            surfaceProvider.onStreaming(false);
        }
    }
}
