// CameraX's ImageAnalysisConfig options under the name the decompiled files use: M = backpressure strategy; OPTION_OUTPUT_IMAGE_FORMAT takes ImageAnalysis.OUTPUT_IMAGE_FORMAT_*.
package e0;

public interface j1_2 {
    g_2 M = new g_2("camerax.core.imageAnalysis.backpressureStrategy");
    g_2 OPTION_OUTPUT_IMAGE_FORMAT = new g_2("camerax.core.imageAnalysis.outputImageFormat");
}
