// CameraX's SurfaceRequest under the name the decompiled files use; only library code that no job reaches uses it.
package util;

import android.util.Range;
import android.util.Size;

import concurrent.CompleterFuture;

public class SurfaceRequest {
    public final CompleterFuture cancellationCompleter = new CompleterFuture();
    public Size resolution;
    public CaptureConfig dynamicRange;
    public Range expectedFrameRate;

    public void willNotProvideSurface() {
    }

    public boolean isServiced() {
        return false;
    }
}
