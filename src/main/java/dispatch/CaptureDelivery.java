package dispatch;

import app.vision.PendingCapture;
import app.vision.TargetCameraView;

import support.ResultCallback;

/**
 * The app's merged Runnable lambdas that deliver a value on the main executor; kind 7 answers
 * TargetCameraView's capture with the photo bytes or the scan map, unless the capture was cancelled
 * (and so answered) meanwhile. The camera stays paused until resumePreview.
 */
public final class CaptureDelivery implements Runnable {
    public final TargetCameraView view;
    public final PendingCapture capture;
    public final ResultCallback result;
    public final Object payload;
    public final int kind;

    public CaptureDelivery(TargetCameraView view, PendingCapture capture, ResultCallback result, Object payload, int kind) {
        this.view = view;
        this.capture = capture;
        this.result = result;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.view.pendingCapture != this.capture) {
            return;
        }
        this.view.pendingCapture = null;
        this.result.success(this.payload);
    }
}
