package util;

import functions.CancelToken;
import io.flutter.plugin.common.MethodChannel;

import app.vision.LivePoseView;
import app.vision.RecognitionSession;

/**
 * The app's merged Runnable lambdas that carry two captured values; {@code kind} picks the body.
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
            case 6:
                // MainActivity.startRecognition: the recognition task runs on the recognition executor.
                ((CancelToken) this.value).invoke();
                return;
            case 8:
                // PoseVideoHandler's probe and transcode: the answer goes back on the main thread.
                ((MethodChannel.Result) this.owner).success(this.value);
                return;
            case 7:
                // FrameAnalyzer: a frame that could not be copied for the recording ends it, on the main thread.
                ((LivePoseView) this.owner).recordingController.onError((Throwable) this.value);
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
            default:
                throw new IllegalStateException("Unknown MessageEvent kind " + this.kind);
        }
    }
}
