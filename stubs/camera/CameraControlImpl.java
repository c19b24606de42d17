// Stand-in for CameraX's camera control (no camera device here): zoom ratios clamp to the zoom state's min and max, and the
// zoom state's LiveData follows.
package camera;

import android.os.Looper;

import androidx.lifecycle.c0_2;

import futures.ListenableFuture;

public class CameraControlImpl implements e0.e0_2 {
    public static final float MIN_ZOOM_RATIO = 1.0f;
    public static final float MAX_ZOOM_RATIO = 10.0f;

    public final c0_2<ZoomValue> zoomState = new c0_2<>(new ZoomValue(MIN_ZOOM_RATIO));

    public ListenableFuture setZoomRatio(float zoomRatio) {
        ZoomValue value = new ZoomValue(Math.max(MIN_ZOOM_RATIO, Math.min(MAX_ZOOM_RATIO, zoomRatio)));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            zoomState.setValue(value);
        } else {
            zoomState.postValue(value);
        }
        return i0.d_2.of(null);
    }

    /** linearZoom 0..1 runs from the min to the max ratio, linear in 1 / ratio as CameraX does. */
    public ListenableFuture setLinearZoom(float linearZoom) {
        float linear = Math.max(0.0f, Math.min(1.0f, linearZoom));
        return setZoomRatio(1.0f / (1.0f / MIN_ZOOM_RATIO - linear * (1.0f / MIN_ZOOM_RATIO - 1.0f / MAX_ZOOM_RATIO)));
    }

    @Override
    public ListenableFuture j(float zoomRatio) {
        return setZoomRatio(zoomRatio);
    }

    public static final class ZoomValue implements y.e2_2 {
        public final float zoomRatio;

        public ZoomValue(float zoomRatio) {
            this.zoomRatio = zoomRatio;
        }

        @Override
        public float getMinZoomRatio() {
            return MIN_ZOOM_RATIO;
        }

        @Override
        public float getMaxZoomRatio() {
            return MAX_ZOOM_RATIO;
        }

        @Override
        public float getZoomRatio() {
            return zoomRatio;
        }
    }
}
