// CameraX's forwarding camera control (what Camera.getCameraControl() gives) under the name the decompiled files use.
package camera;

public class CameraControlHolder {
    public final Object control;

    public CameraControlHolder(CameraControlImpl control) {
        this.control = control;
    }
}
