// CameraX's ImageOutputConfig options under the name the decompiled files use: m = target resolution (Size), j = target rotation, q = resolution selector.
package e0;

public interface m1_2 {
    g_2 m = new g_2("camerax.core.imageOutput.targetResolution");
    g_2 j = new g_2("camerax.core.imageOutput.targetRotation");
    g_2 q = new g_2("camerax.core.imageOutput.resolutionSelector");
}
