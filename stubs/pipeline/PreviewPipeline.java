// CameraX's DualSurfaceProcessor under the name the decompiled files use; only library code that no job reaches uses it.
package pipeline;

import util.CaptureConfig;

public class PreviewPipeline {
    public static class Renderer {
        public void init(CaptureConfig dynamicRange) {
        }
    }

    public final Renderer renderer = new Renderer();
    public boolean released;
}
