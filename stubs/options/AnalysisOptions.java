// CameraX's ImageAnalysisConfig options under the name the decompiled files use; the same keys as e0.j1_2.
package options;

public final class AnalysisOptions {
    public static final Object MODE = e0.j1_2.M;

    private AnalysisOptions() {
    }
}
