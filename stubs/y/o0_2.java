// CameraX's ImageAnalysis under the name the decompiled files use (I = setAnalyzer, E = clearAnalyzer).
package y;

import java.util.concurrent.Executor;

import options.MutableOptions;
import util.ImageAnalyzer;

public class o0_2 extends capture.FrameAnalysis {
    public o0_2(MutableOptions options) {
        super(options);
    }

    public final void I(Executor executor, ImageAnalyzer analyzer) {
        setAnalyzer(executor, analyzer);
    }

    public final void E() {
        clearAnalyzer();
    }
}
