// CameraX's Preview under the name the decompiled files use.
package util;

import options.MutableOptions;

public class PreviewUseCase extends y.p1_2 {
    public PreviewUseCase(MutableOptions options) {
        super(options);
    }
}
