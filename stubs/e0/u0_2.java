// CameraX's CaptureConfig under the name the decompiled files use (b = its options, i = rotation, j = JPEG quality); only library code that no job reaches uses it.
package e0;

public class u0_2 {
    public static class Config {
        public Object b(g_2 option, Object defaultValue) {
            return defaultValue;
        }
    }

    public static final g_2 i = new g_2("camerax.core.captureConfig.rotation");
    public static final g_2 j = new g_2("camerax.core.captureConfig.jpegQuality");

    public final Config b = new Config();
}
