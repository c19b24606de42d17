// CameraX's ImageCaptureConfig options under the name the decompiled files use: M = capture mode, U = JPEG quality.
package e0;

public interface k1_2 {
    g_2 M = new g_2("camerax.core.imageCapture.captureMode");
    g_2 U = new g_2("camerax.core.imageCapture.jpegCompressionQuality");
}
