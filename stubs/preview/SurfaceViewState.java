// CameraX's SurfaceViewImplementation.SurfaceRequestCallback under the name the decompiled files use; only library code that no job reaches uses it.
package preview;

import android.util.Size;

import util.SurfaceRequest;

public class SurfaceViewState {
    public boolean requestInvalidated;
    public SurfaceRequest surfaceRequest;
    public camera.FrameTask onSurfaceReady;
    public Size targetSize;
    public boolean surfaceAttached;
    public SurfaceViewHolder owner;

    public void closePreviousRequest() {
        surfaceRequest = null;
    }

    public boolean tryToComplete() {
        return false;
    }
}
