package app.engine;

import nu.pattern.OpenCV;

/**
 * Loads the OpenCV natives (from the OpenCV jar, for this machine's platform) before the first
 * OpenCV call. Safe to call again: the natives are loaded once. Throws when they can't be loaded.
 */
public final class VisionEngine {
    private static boolean loaded;

    private VisionEngine() {
    }

    public static synchronized void initialize() {
        if (!loaded) {
            OpenCV.loadLocally();
            loaded = true;
        }
    }
}
