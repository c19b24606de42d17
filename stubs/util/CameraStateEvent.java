// CameraX's CameraState under the name the decompiled files use (error is null while the camera works).
package util;

public class CameraStateEvent {
    public final CameraError error;

    public CameraStateEvent(CameraError error) {
        this.error = error;
    }
}
