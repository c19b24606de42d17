package imaging;

import app.engine.VisionEngine;

/** The OpenCV loader under the name TargetCameraView uses. */
public final class CapturedFrame {
    private CapturedFrame() {
    }

    public static void initialize() {
        VisionEngine.initialize();
    }
}
