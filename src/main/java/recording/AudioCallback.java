package recording;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;

import options.AnalysisJob;

/**
 * One class for several callbacks, chosen by kind. With a File it builds the output options of a video recording
 * (CameraX's FileOutputOptions.Builder: options holds the size limit). Kind 23 is the photo callback of
 * NativePaperRegionLiveActivity (first = the activity, second = the photo file). Kind 16 is the configure callback of
 * CameraX's Recorder.
 */
public final class AudioCallback implements ImageCapture.OnImageSavedCallback, FutureCallback<Object> {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final File file;
    public Object options;

    public AudioCallback(File file) {
        this.kind = 0;
        this.first = null;
        this.second = null;
        this.flag = false;
        this.file = file;
        this.options = new AnalysisJob();
    }

    public AudioCallback(int kind, Object first, Object second) {
        this(kind, first, second, false);
    }

    public AudioCallback(int kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.file = null;
    }

    public video.Recording build() {
        return new v0.m_2(file, ((AnalysisJob) options).sizeLimit);
    }

    @Override
    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        if (kind == 23) {
            // NativePaperRegionLiveActivity's photo, on the main thread: returned to the caller once the
            // live work is shut down, or else recognized in the screen; both run on the analysis thread.
            com.welbedor.app.NativePaperRegionLiveActivity activity = (com.welbedor.app.NativePaperRegionLiveActivity) first;
            File photo = (File) second;
            if ((Boolean) activity.lazyFrameLimit.a()) {
                activity.shutdownExecutor();
                activity.cameraController.d();
                activity.analysisExecutor.execute(new app.vision.CaptureTask(activity, photo, 1));
                return;
            }
            activity.recognizingTextView.setText("正在识别中...");
            activity.recognizingTextView.setVisibility(0);
            activity.recognizingProgress.setVisibility(0);
            activity.resultLayer.setVisibility(0);
            activity.analysisExecutor.execute(new app.vision.CaptureTask(photo, activity));
        }
    }

    @Override
    public void onError(ImageCaptureException exception) {
        if (kind == 23) {
            ((File) second).delete();
            new app.vision.RecognitionStatusUpdater((com.welbedor.app.NativePaperRegionLiveActivity) first, exception, 1).run();
        }
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable error) {
    }
}
