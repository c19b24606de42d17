// Stand-in for CameraX's UseCase (no camera device here): its options and the camera it is bound to, which hands it each frame.
package util;

import android.graphics.Bitmap;

import options.MutableOptions;

public abstract class UseCase {
    public final MutableOptions options;
    public volatile cameraprovider.CameraHandle camera;

    protected UseCase(MutableOptions options) {
        this.options = options;
    }

    /** Called on the camera thread with each frame while the bound camera runs. */
    public void onFrame(Bitmap frame, long timestampNs) {
    }

    /** Called when the bound camera stops or the use case is unbound. */
    public void onStopped() {
    }
}
