package y;

import android.widget.TextView;

import app.vision.AsyncArrowImpactResult;
import app.vision.AsyncYoloTask;
import app.vision.AsyncYoloTask2;
import app.vision.QuadDetector;
import app.vision.TargetCameraView;

import com.welbedor.app.ActionVideoCaptureActivity;
import com.welbedor.app.NativePaperRegionLiveActivity;

import java.util.concurrent.Future;

import org.opencv.core.Mat;

import video.CameraSelectorBuilder;

/**
 * The app's merged Runnable lambdas that carry two captured values; kind picks the body. 5 and 14
 * run when the camera provider future of ActionVideoCaptureActivity or NativePaperRegionLiveActivity
 * completes; 12 and 15 run the arrow impact model on one frame's model input, then on the frame that
 * waited meanwhile, for TargetCameraView and NativePaperRegionLiveActivity.
 */
public final class m1_2 implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public m1_2(int kind, Object owner, Object value) {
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
                throw new IllegalStateException("Unknown m1_2 kind " + this.kind);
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
