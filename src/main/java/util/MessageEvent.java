package util;

import functions.CancelToken;
import io.flutter.plugin.common.MethodChannel;

import app.vision.LivePoseView;
import app.vision.RecognitionSession;

import android.widget.TextView;
import app.vision.AsyncArrowImpactResult;
import app.vision.AsyncYoloTask2;
import app.vision.AsyncYoloTask;
import app.vision.QuadDetector;
import app.vision.TargetCameraView;
import com.welbedor.app.ActionVideoCaptureActivity;
import com.welbedor.app.NativePaperRegionLiveActivity;
import java.util.concurrent.Future;
import org.opencv.core.Mat;
import video.CameraSelectorBuilder;
import y.p1_2;

/**
 * The app's merged Runnable lambdas that carry two captured values; {@code kind} picks the body.
 * y.m1_2 is the same group under the name the camera screens use.
 */
public class MessageEvent implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public MessageEvent(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                bindVideoCamera((ActionVideoCaptureActivity) this.owner, (Future) this.value);
                return;
            case 6:
                // MainActivity.startRecognition: the recognition task runs on the recognition executor.
                ((CancelToken) this.value).invoke();
                return;
            case 7:
                // FrameAnalyzer: a frame that could not be copied for the recording ends it, on the main thread.
                ((LivePoseView) this.owner).recordingController.onError((Throwable) this.value);
                return;
            case 8:
                // PoseVideoHandler's probe and transcode: the answer goes back on the main thread.
                ((MethodChannel.Result) this.owner).success(this.value);
                return;
            case 9:
                // The pose recording's start answer, once its first frame is encoded or it ended.
                ((RecognitionSession) this.owner).settings.invoke(this.value);
                return;
            case 10: {
                // DelayedCameraPlatformView: the camera provider is ready, so the camera is bound.
                app.vision.DelayedCameraPlatformView view = (app.vision.DelayedCameraPlatformView) this.owner;
                if (view.closed) {
                    return;
                }
                try {
                    view.cameraProvider = (provider.CameraBinder) ((java.util.concurrent.Future) this.value).get();
                } catch (Exception e) {
                    view.reportError("相机启动失败，请重试", "provider_start", e);
                    return;
                }
                view.bindCamera();
                return;
            }
            case 11: {
                // TargetCameraView: the camera provider is ready, so the camera is bound.
                app.vision.TargetCameraView view = (app.vision.TargetCameraView) this.owner;
                if (view.disposed) {
                    return;
                }
                try {
                    view.cameraProvider = (u0.g_2) ((java.util.concurrent.Future) this.value).get();
                } catch (Exception e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    String message = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
                    view.reportError("Camera provider failed: " + message, "provider_start", cause);
                    return;
                }
                view.bindCamera();
                return;
            }
            case 12:
                runTargetImpacts((TargetCameraView) this.owner, (AsyncYoloTask2) this.value);
                return;
            case 14:
                startLiveCamera((NativePaperRegionLiveActivity) this.owner, (Future) this.value);
                return;
            case 15:
                runLiveImpacts((NativePaperRegionLiveActivity) this.owner, (AsyncYoloTask) this.value);
                return;
            default:
                throw new IllegalStateException("Unknown MessageEvent kind " + this.kind);
        }
    }

    /**
     * Builds the preview and the recorder's video capture, keeps them on the activity and binds
     * them. A failure closes the screen through reportError.
     */
    public static void bindVideoCamera(ActionVideoCaptureActivity activity, Future providerFuture) {
        activity.isStarting = false;
        if (!activity.canContinue()) {
            return;
        }
        try {
            u0.g_2 provider = (u0.g_2) providerFuture.get();
            activity.cameraController = provider;
            v0.d0_2 recorder = new v0.d0_2();
            v0.n0_2 videoCapture = new v0.n0_2(recorder);
            activity.recordingEvent = recorder;
            activity.pendingRecording = videoCapture;
            p1_2 preview = new CameraSelectorBuilder(3).build();
            preview.setSurfaceProvider(activity.previewView.getSurfaceProvider());
            provider.d();
            activity.bindCamera(provider, preview, videoCapture);
        } catch (Exception e) {
            activity.reportError("相机暂时无法启动，请返回后重试", e);
        }
    }

    public static void startLiveCamera(NativePaperRegionLiveActivity activity, Future providerFuture) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            activity.cameraController = (u0.g_2) providerFuture.get();
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            String message = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
            TextView status = activity.statusView;
            if (status != null) {
                status.setText("相机启动失败：".concat(message));
            }
            return;
        }
        activity.startCameraSafely();
    }

    /**
     * Runs the impact model on a 640x640 model input and releases it. A failure comes back as a
     * result with no impacts and the error text.
     */
    public static AsyncArrowImpactResult detectImpacts(QuadDetector detector, Mat modelInput) {
        try {
            return detector.buildInputTensor(modelInput);
        } catch (Throwable e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            return new AsyncArrowImpactResult(new float[0], new float[0], 0L, 0L, message);
        } finally {
            modelInput.release();
        }
    }

    /**
     * A result is kept only while the frame token it was made for is current; the waiting frame,
     * if any, runs next on this thread.
     */
    public static void runTargetImpacts(TargetCameraView view, AsyncYoloTask2 task) {
        while (task != null) {
            boolean current;
            synchronized (view.lock) {
                current = !view.disposed && view.analysisEnabled && task.generation == view.frameToken;
            }
            if (current) {
                AsyncArrowImpactResult result = detectImpacts(view.secondaryFrameSource, task.modelInput);
                synchronized (view.lock) {
                    if (!view.disposed && view.analysisEnabled && task.generation == view.frameToken) {
                        view.cachedResult = result;
                        view.cachedResultTime = System.nanoTime();
                    }
                }
            } else {
                task.modelInput.release();
            }
            synchronized (view.lock) {
                task = view.pendingFrame;
                view.pendingFrame = null;
                if (task == null) {
                    view.analysisPending = false;
                }
            }
        }
    }

    /**
     * The result of a task of the current generation becomes latestResult; the completion period
     * feeds the smoothed rate. The waiting frame, if any, runs next on this thread.
     */
    public static void runLiveImpacts(NativePaperRegionLiveActivity activity, AsyncYoloTask task) {
        while (task != null) {
            boolean current;
            synchronized (activity.stateLock) {
                current = activity.acceptingFrames && task.generation == activity.generation;
            }
            AsyncArrowImpactResult result = null;
            if (current) {
                result = detectImpacts((QuadDetector) activity.lazyStartFlag.a(), task.modelInput);
            } else {
                task.modelInput.release();
            }
            synchronized (activity.stateLock) {
                long now = System.nanoTime();
                if (result != null) {
                    activity.completedFrames++;
                }
                if (result != null && activity.acceptingFrames && task.generation == activity.generation) {
                    if (activity.lastResultNanos > 0L) {
                        activity.smoothedRate = NativePaperRegionLiveActivity.smoothValue(activity.smoothedRate,
                                (now - activity.lastResultNanos) / 1000000.0d);
                    }
                    activity.latestResult = result;
                    activity.lastResultNanos = now;
                    activity.lastFrameNanos = task.sourceFrameStartedNs;
                }
                task = activity.pendingFrame;
                activity.pendingFrame = null;
                if (task == null) {
                    activity.detecting = false;
                }
            }
        }
    }
}
