// CameraX's ImageAnalysis.Analyzer under the name the decompiled files use; the frame it gets is also a y.u1_2 and a capture.CameraFrame.
package util;

public interface ImageAnalyzer {
    void analyze(CameraFrame image);
}
