// CameraX's SurfaceViewImplementation under the name the decompiled files use; only library code that no job reaches uses it.
package preview;

import android.view.SurfaceView;

public class SurfaceViewHolder {
    public SurfaceViewState surfaceState;
    public SurfaceView surfaceView;
}
