package v8;

import app.engine.VisionEngine;

/** The OpenCV loader under the name QuadDetector uses. */
public final class CapturedFrame {
    private CapturedFrame() {
    }

    public static void init() {
        VisionEngine.initialize();
    }
}
