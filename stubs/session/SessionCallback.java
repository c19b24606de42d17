// A camera2 capture-session state-callback adapter of CameraX under the name the decompiled files use; only library code that no job reaches uses it.
package session;

import android.hardware.camera2.CameraCaptureSession;

public class SessionCallback {
    public CameraCaptureSession.StateCallback delegate;
}
