package capture;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import app.vision.PendingCapture;
import app.vision.PhotoCaptureTask;
import app.vision.RecognitionFailureReporter;
import app.vision.TargetCameraView;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;


/**
 * TargetCameraView's photo callback, on the main executor. Once the photo is saved the camera is
 * paused (its use cases unbound, until resumePreview) and PhotoCaptureTask reads and, for
 * captureAndAnalyze, scans the photo on the analysis executor. A capture that was cancelled
 * meanwhile has been answered already: its file is only deleted.
 */
public final class PhotoCaptureCallback implements ImageCapture.OnImageSavedCallback {
    public final TargetCameraView view;
    public final PendingCapture pending;
    public final File file;
    public final long startNanos;
    public final MethodChannel.Result result;
    public final boolean analyze;

    public PhotoCaptureCallback(TargetCameraView view, PendingCapture pending, File file, long startNanos, MethodChannel.Result result, boolean analyze) {
        this.view = view;
        this.pending = pending;
        this.file = file;
        this.startNanos = startNanos;
        this.result = result;
        this.analyze = analyze;
    }

    @Override
    public final void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        TargetCameraView view = this.view;
        if (view.pendingCapture != this.pending || this.pending.task.cancelled.get()) {
            this.file.delete();
            return;
        }
        long captureMs = TargetCameraView.elapsedMillis(this.startNanos);
        long pauseStart = System.nanoTime();
        try {
            if (view.cameraProvider != null) {
                view.unbindUseCases(view.cameraProvider);
            }
            view.bound = false;
            long cameraPauseMs = TargetCameraView.elapsedMillis(pauseStart);
            view.analysisExecutor.execute(new PhotoCaptureTask(this.pending, view, System.nanoTime(), this.file, this.analyze,
                    captureMs, cameraPauseMs, this.startNanos, this.result));
        } catch (Exception e) {
            this.file.delete();
            new RecognitionFailureReporter(view, this.pending, e, this.result, this.analyze).run();
        }
    }

    @Override
    public final void onError(ImageCaptureException exception) {
        this.file.delete();
        new RecognitionFailureReporter(this.view, this.pending, exception, this.result, false).run();
    }
}
