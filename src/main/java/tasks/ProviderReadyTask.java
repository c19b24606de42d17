/*
 * Runs when the camera provider future settles. It fetches the provider and drops the work if the
 * view was disposed or a newer start replaced this one. Otherwise it binds a preview and an RGBA
 * analysis use case to the chosen lens, stores the bound state on the view and starts following
 * zoom. A failure to get the provider or to bind is reported as a startup error tagged with this
 * start's sessionId.
 */
package tasks;

import androidx.camera.core.ImageAnalysis;
import androidx.lifecycle.Lifecycle;

import app.vision.FrameAnalyzer;
import app.vision.LivePoseView;
import app.vision.ZoomEventObserver;
import camera.ZoomEntry;
import cameraprovider.CameraHandle;
import capture.LensSelector;
import futures.ProviderFuture;
import options.MutableOptions;
import provider.CameraBinder;
import util.PreviewUseCase;

/**
 * The app's merged camera-provider listeners; kind 2 binds LivePoseView's preview and RGBA pose
 * analysis to the camera once the provider is ready, if the start it belongs to is still current.
 */
public final class ProviderReadyTask implements Runnable {
    public final int kind;
    public final long sessionId;
    public final LivePoseView owner;
    public final ProviderFuture provider;

    public ProviderReadyTask(int kind, long sessionId, LivePoseView owner, ProviderFuture provider) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.owner = owner;
        this.provider = provider;
    }

    @Override
    public void run() {
        LivePoseView owner = this.owner;
        long sessionId = this.sessionId;
        CameraBinder cameraProvider;
        // The future is read before the staleness check, so a failed future is reported with this
        // task's sessionId even when a newer start has begun.
        try {
            cameraProvider = (CameraBinder) provider.get();
        } catch (Throwable error) {
            LivePoseView.reportStartupError(owner, sessionId, "camera_not_available", "无法连接相机服务，请重试", error, "camera", 0);
            return;
        }
        // sessionId is the generation captured for this start; a mismatch means a later start
        // superseded it.
        if (owner.disposed || sessionId != owner.generation) {
            return;
        }
        // restartPending is cleared before the pause and lifecycle check. So a paused view or an
        // activity below RESUMED ends this start with no binding and no pending restart.
        owner.restartPending = false;
        if (owner.paused || owner.activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) {
            return;
        }
        owner.cameraProvider = cameraProvider;
        try {
            int rotation = owner.getDisplayRotation();
            MutableOptions previewOptions = new MutableOptions();
            // The same display rotation goes to both use cases, so preview and analysis frames are
            // oriented alike.
            previewOptions.put(e0.m1_2.j, rotation);
            PreviewUseCase preview = new PreviewUseCase(previewOptions);
            preview.setSurfaceProvider(owner.previewView.getSurfaceProvider());
            MutableOptions analysisOptions = new MutableOptions();
            analysisOptions.put(e0.m1_2.j, rotation);
            analysisOptions.put(e0.j1_2.OPTION_OUTPUT_IMAGE_FORMAT, ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888);
            util.ImageAnalysis analysis = new util.ImageAnalysis(analysisOptions);
            analysis.setAnalyzer(owner.backgroundExecutor, new FrameAnalyzer(owner, sessionId));
            CameraHandle camera = cameraProvider.bind(owner.activity,
                    "front".equals(owner.facing) ? LensSelector.FRONT : LensSelector.BACK, preview, analysis);
            owner.previewUseCase = preview;
            owner.analysisUseCase = analysis;
            owner.camera = camera;
            // The bound size and rotation; the viewport check restarts the camera when they change.
            owner.imageWidth = owner.previewView.getWidth();
            owner.imageHeight = owner.previewView.getHeight();
            owner.lastRotation = rotation;
            owner.notReady = false;
            ZoomEventObserver zoomObserver = new ZoomEventObserver(owner, sessionId, camera);
            owner.zoomObserver = zoomObserver;
            ((ZoomEntry) camera.getInfo()).zoomState.getLiveData().observe(owner.activity, zoomObserver);
        } catch (Throwable error) {
            String message = error.getMessage();
            LivePoseView.reportStartupError(owner, sessionId, "camera_not_available",
                    message == null ? "无法打开相机，请重试" : message, error, "camera", 0);
        }
    }
}
