// CameraX's ZoomState under the name the decompiled files use (d = min zoom ratio, a = max zoom ratio).
package y;

public interface e2_2 extends util.ZoomState {
    default float d() {
        return getMinZoomRatio();
    }

    default float a() {
        return getMaxZoomRatio();
    }
}
