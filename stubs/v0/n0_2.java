// CameraX's VideoCapture under the name the decompiled files use (new n0_2(recorder) = VideoCapture.withOutput).
package v0;

public class n0_2 extends video.VideoCaptureUseCase {
    public n0_2(video.RecorderSession output) {
        super(output);
    }
}
