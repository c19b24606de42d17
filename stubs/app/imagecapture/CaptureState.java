// CameraX's RequestWithCallback under the name the decompiled files use; only library code that no job reaches uses it.
package app.imagecapture;

import java.util.concurrent.Future;

public class CaptureState {
    public static class Pending {
        public Future future;
    }

    public boolean closed;
    public Pending pending;
    public CaptureController controller;

    public void finish() {
    }
}
