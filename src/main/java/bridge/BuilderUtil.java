// The outlines R8 made of the app's code (one class with helpers.BuilderUtil), with R8's name helper for the
// int it made of CameraX's VideoEncoderSession state enum (0 stands for null).
package bridge;

public final class BuilderUtil extends helpers.BuilderUtil {
    private static final String[] STATE_NAMES = {"NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED"};

    private BuilderUtil() {
    }

    public static String stateName(int unboxedState) {
        return unboxedState == 0 ? "null" : STATE_NAMES[unboxedState - 1];
    }
}
