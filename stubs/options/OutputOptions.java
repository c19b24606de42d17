// CameraX's ImageOutputConfig options under the name the decompiled files use; the same keys as e0.m1_2.
package options;

public final class OutputOptions {
    public static final Object RESOLUTION = e0.m1_2.m;

    private OutputOptions() {
    }
}
