/*
 * Every one of the five entry points only calls VisionEngine.initialize. So any of them can be
 * used wherever OpenCV must be loaded before use.
 */
package opencv;

import app.engine.VisionEngine;

/** The OpenCV loader under the names QuadDetector uses. */
public class CapturedFrame {
    public static void ensureInitialized() {
        VisionEngine.initialize();
    }

    public static void prepare() {
        VisionEngine.initialize();
    }

    public static void begin() {
        VisionEngine.initialize();
    }

    public static void ensureLoaded() {
        VisionEngine.initialize();
    }

    public static void initialize() {
        VisionEngine.initialize();
    }
}
