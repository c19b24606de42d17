package runtime;

import app.engine.VisionEngine;

/** The OpenCV loader under the name QuadDetector uses. */
public final class OpenCvRuntime {
    private OpenCvRuntime() {
    }

    public static void ensureReady() {
        VisionEngine.initialize();
    }
}
