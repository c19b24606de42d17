// CameraX's ImageAnalysis under the name the decompiled files use.
package capture;

import options.MutableOptions;

public class FrameAnalysis extends util.ImageAnalysis {
    public FrameAnalysis(MutableOptions options) {
        super(options);
    }
}
