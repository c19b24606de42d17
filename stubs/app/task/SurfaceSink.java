// CameraX's SurfaceInput.OnSurfaceUpdateListener under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

import android.view.Surface;

public interface SurfaceSink {
    void setOutputSurface(Surface surface);
}
