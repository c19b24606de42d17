// A FocusMeteringControl capture-result listener of CameraX under the name the decompiled files use; only library code that no job reaches uses it.
package recording;

public class MeteringCallback implements CameraControl.CaptureResultListener {
    public final FocusController controller;
    public final boolean isAfAutoMode;
    public final long sessionUpdateId;

    public MeteringCallback(FocusController controller, boolean isAfAutoMode, long sessionUpdateId) {
        this.controller = controller;
        this.isAfAutoMode = isAfAutoMode;
        this.sessionUpdateId = sessionUpdateId;
    }
}
