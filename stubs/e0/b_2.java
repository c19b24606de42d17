// CameraX's forwarding camera control under the name the decompiled files use (d = the control, j = setZoomRatio, e = setLinearZoom).
package e0;

import camera.CameraControlImpl;
import futures.ListenableFuture;

public class b_2 extends camera.CameraControlHolder implements e0_2 {
    public final Object d;

    public b_2(CameraControlImpl control) {
        super(control);
        this.d = control;
    }

    @Override
    public ListenableFuture j(float zoomRatio) {
        return ((CameraControlImpl) d).setZoomRatio(zoomRatio);
    }

    public ListenableFuture e(float linearZoom) {
        return ((CameraControlImpl) d).setLinearZoom(linearZoom);
    }
}
