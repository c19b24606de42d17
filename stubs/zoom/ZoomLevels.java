// CameraX's ZoomState under the name the decompiled files use.
package zoom;

public interface ZoomLevels {
    float getMinZoomRatio();

    float getMaxZoomRatio();

    float getZoomRatio();
}
