// CameraX's ImageAnalysis.Builder under the name the decompiled files use.
package analysis;

import options.MutableOptions;

public class AnalysisBuilder extends v0.j0_2 {
    public final MutableOptions options = b;

    public AnalysisBuilder(int useCase) {
        super(useCase);
    }

    public final capture.FrameAnalysis build() {
        return c();
    }
}
