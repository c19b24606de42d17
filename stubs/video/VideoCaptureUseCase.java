// Stand-in for CameraX's VideoCapture (no camera device here): passes the camera's frames on to its recorder.
package video;

import android.graphics.Bitmap;

public class VideoCaptureUseCase extends y.b2 {
    public final RecorderSession output;

    public VideoCaptureUseCase(RecorderSession output) {
        super(new options.MutableOptions());
        this.output = output;
    }

    @Override
    public void onFrame(Bitmap frame, long timestampNs) {
        output.onFrame(frame);
    }
}
