// CameraX's ImageAnalysis under the name the decompiled files use.
package util;

import options.MutableOptions;

public class ImageAnalysis extends androidx.camera.core.ImageAnalysis {
    public ImageAnalysis(MutableOptions options) {
        super(options);
    }
}
