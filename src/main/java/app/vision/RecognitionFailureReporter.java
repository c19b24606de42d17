package app.vision;


import support.ResultCallback;

/**
 * Answers TargetCameraView's failed capture on the main executor, unless it was cancelled (and so
 * answered) meanwhile, and takes the view back to live analysis, binding the camera again if the
 * capture had paused it.
 */
public final class RecognitionFailureReporter implements Runnable {
    public final TargetCameraView view;
    public final PendingCapture capture;
    public final Throwable error;
    public final ResultCallback result;
    public final boolean analyze;

    public RecognitionFailureReporter(TargetCameraView view, PendingCapture capture, Throwable error, ResultCallback result, boolean analyze) {
        this.view = view;
        this.capture = capture;
        this.error = error;
        this.result = result;
        this.analyze = analyze;
    }

    @Override
    public final void run() {
        TargetCameraView view = this.view;
        if (view.pendingCapture != this.capture) {
            return;
        }
        view.pendingCapture = null;
        this.capture.task.cancelled.set(true);
        view.capturing = false;
        view.resetAnalysisWindow();
        if (!view.bound) {
            view.bindCamera();
        }
        Throwable error = this.error;
        String code = this.analyze ? "native_full_ring_recognition_failed" : "photo_capture_failed";
        String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
        this.result.error(code, message, null);
    }
}
