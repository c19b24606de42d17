// Stand-in for CameraX's PreviewView (no camera device here): an empty FrameLayout (it draws nothing, so scale type and
// implementation mode change nothing) whose stream state goes STREAMING while the camera hands frames to the Preview bound to
// its surface provider, and IDLE when they stop.
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;
import androidx.lifecycle.c0_2;

import cameraview.StreamState;

public class PreviewView extends FrameLayout {
    public enum ScaleType {
        FILL_START,
        FILL_CENTER,
        FILL_END,
        FIT_START,
        FIT_CENTER,
        FIT_END
    }

    public enum ImplementationMode {
        PERFORMANCE,
        COMPATIBLE
    }

    private final c0_2<StreamState> streamState = new c0_2<>(StreamState.IDLE);

    public PreviewView(Context context) {
        super(context);
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setImplementationMode(ImplementationMode implementationMode) {
    }

    public c0_2<StreamState> getPreviewStreamState() {
        return streamState;
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return streaming -> streamState.postValue(streaming ? StreamState.STREAMING : StreamState.IDLE);
    }
}
