/*
 * Embeds a camera preview with a ring overlay as a Flutter platform view and serves calls on a
 * method channel created for each view id. The constructor stacks a preview, an overlay and an
 * opaque cover view, initialises CapturedFrame, then asks the activity for camera permission.
 * bindCamera binds preview, analysis and capture use cases, and falls back to a fixed capture
 * resolution if the selector-based setup fails. analyzeFrame keeps at most one frame task running
 * and one frame waiting, with shared state guarded by lock and stamped with frameToken. capture
 * allows one photo at a time through pendingCapture, and pushState sends buildState maps to Dart
 * as onStateChanged.
 */
package app.vision;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.welbedor.app.MainActivity;

import app.datastore.CoverageFormatter;
import app.datastore.StoreCallback;

import capture.PhotoCaptureCallback;

import app.quirk.CollectionFactory;

import imaging.CapturedFrame;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Flutter shows the layout this class returns from getView. The same object handles calls on its
 * channel; the constructor registers it as the handler and dispose removes it.
 */
public final class TargetCameraView implements PlatformView, MethodChannel.MethodCallHandler {
    /**
     * Both the preview and analysis use cases request this size, and cropToSquare outputs frames
     * of this size. For example, a 1440x1080 frame is cut to a centred 1080x1080 square and copied
     * without resizing.
     */
    public static final Size ANALYSIS_SIZE = new Size(1080, 1080);

    public final String logTag;
    public final MainActivity activity;
    public final Executor mainExecutor;
    /**
     * This executor has a single thread. bindUseCases attaches the analyzer to it, and dispose
     * queues CleanupTask 0 on it before shutting it down.
     */
    public final ExecutorService analysisExecutor;
    public final QuadDetector primaryFrameSource;
    /**
     * This single-thread executor runs the tasks analyzeFrame submits, so they never overlap.
     * dispose queues CleanupTask 1 behind any task already waiting.
     */
    public final ExecutorService frameExecutor;
    /**
     * If the cleanup task is rejected during dispose, this detector is released directly on the
     * disposing thread instead.
     */
    public final QuadDetector secondaryFrameSource;
    public final MainActivity hostActivity;
    public final MethodChannel channel;
    public final FrameLayout rootLayout;

    public final f1.l_2 previewView;
    public final RingOverlayView overlayView;
    public final View coverView;

    /**
     * In the shown code this flag only picks the label in the logTimings log line.
     */
    public final boolean halfRing;

    /**
     * When both ring flags are set, logTimings prefers the inner-6-half-ring label over half-ring.
     */
    public final boolean innerSixHalfRing;

    /**
     * This value is volatile because onMethodCall writes it while trimResult reads it as the upper
     * limit on kept arrows.
     */
    public volatile int expectedArrowCount;
    /**
     * minZoom and maxZoom stay at 1 until updateZoom reads a zoom state from a bound camera.
     */
    public float minZoom = 1f;
    public float maxZoom = 1f;
    public float zoom = 1f;

    public final e0.u1_2 previewStateObserver;

    /**
     * This object guards analysisEnabled, analysisPending, pendingFrame, frameToken, cachedResult
     * and cachedResultTime. releasePendingFrame assumes its caller already holds it.
     */
    public final Object lock = new Object();

    /**
     * Once set, this flag stays true. It makes dispose, pushState, bindCamera, capture and
     * analyzeFrame do nothing or refuse.
     */
    public volatile boolean disposed;
    public boolean bound;
    public boolean ready;
    public u0.g_2 cameraProvider;
    public y.p1_2 preview;
    public y.o0_2 imageAnalysis;
    public y.y0_2 imageCapture;
    public u0.b_2 camera;
    public PendingCapture pendingCapture;
    public boolean hasQuad;
    public boolean isEllipseEstimate;
    public int impactCount;
    public int analysisWidth;
    public int analysisHeight;
    public String error;
    /**
     * While this flag is set, bindCamera does nothing and further capture calls fail with
     * camera_busy. resumePreview and cancelPendingRecognition clear it.
     */
    public volatile boolean capturing;
    public boolean analysisEnabled;
    /**
     * resetAnalysisState increments this counter on every reset.
     */
    public volatile long sessionId;
    /**
     * This holds the last map pushState sent. An unforced push is skipped when the new map is
     * equal to it.
     */
    public Object lastState;
    /**
     * The NV21 buffer is kept between frames and reallocated only when the frame size changes the
     * needed length.
     */
    public byte[] nv21Buffer = new byte[0];
    /**
     * These Mats are created lazily and then reused. A Mat that imageProxyToBgr or cropToSquare
     * returns is overwritten by the next call.
     */
    public Mat yuvMat;
    public Mat bgrMat;
    public Mat rotatedMat;
    public Mat croppedMat;

    // Frame coalescing: only the freshest camera frame is analyzed.
    public boolean analysisPending;
    /**
     * analyzeFrame stamps each task with this token. invalidatePending, resetAnalysisWindow and
     * getCachedResult(false) increment it, so tasks created before a reset carry an older value.
     */
    public long frameToken;
    /**
     * This holds the newest frame waiting while another task runs. Replacing or clearing it
     * releases the previous task's Mat.
     */
    public AsyncYoloTask2 pendingFrame;
    public AsyncArrowImpactResult cachedResult;
    /**
     * The time is a System.nanoTime value, and 0 means no cache. getCachedResult drops the entry
     * once it is more than 1200 ms old.
     */
    public long cachedResultTime;

    public TargetCameraView(Context context, MainActivity activity, BinaryMessenger messenger, int viewId, int arrowCount, boolean halfRing, boolean innerSixHalfRing) {
        this.activity = activity;
        this.halfRing = halfRing;
        this.innerSixHalfRing = innerSixHalfRing;
        this.logTag = StabilityDiagnostics.getSessionContext(activity);
        Executor mainExecutor = ContextCompat.getMainExecutor(context);
        this.mainExecutor = mainExecutor;
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        this.analysisExecutor = newSingleThreadExecutor;
        this.primaryFrameSource = new QuadDetector(Objects.requireNonNull(context.getApplicationContext()), 4);
        ExecutorService newSingleThreadExecutor2 = Executors.newSingleThreadExecutor();
        this.frameExecutor = newSingleThreadExecutor2;
        this.secondaryFrameSource = new QuadDetector(Objects.requireNonNull(context.getApplicationContext()), 4);
        this.hostActivity = activity;
        // The channel name includes viewId so that each embedded view talks on its own channel.
        this.channel = new MethodChannel(messenger, "arrow_score_app/native_full_ring_camera_" + viewId);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(-16777216);
        this.rootLayout = frameLayout;

        f1.l_2 previewView = new f1.l_2(context);
        previewView.setScaleType(f1.j_2.FILL_CENTER);
        previewView.setImplementationMode(f1.i_2.PERFORMANCE);
        this.previewView = previewView;

        RingOverlayView ringOverlayView = new RingOverlayView(context, true, false, true);
        ringOverlayView.setClickable(false);
        ringOverlayView.setFocusable(false);
        ringOverlayView.setTranslationZ(1.0f);
        this.overlayView = ringOverlayView;

        View view = new View(context);
        view.setBackgroundColor(-16777216);
        view.setClickable(false);
        view.setFocusable(false);
        view.setTranslationZ(2.0f);
        this.coverView = view;

        this.expectedArrowCount = a.a_2.n(arrowCount, 1, 24);
        this.zoom = 1f;
        this.previewStateObserver = new e0.u1_2(2, this);
        this.analysisEnabled = true;
        StabilityDiagnostics.recordStage(this.activity, "target_camera", "create", this.logTag);
        // Views are added in the order preview, overlay, cover. The translationZ values 1 and 2
        // plus the bringToFront calls keep the cover above the overlay and the overlay above the
        // preview.
        this.rootLayout.addView(this.previewView, new FrameLayout.LayoutParams(-1, -1));
        this.rootLayout.addView(this.overlayView, new FrameLayout.LayoutParams(-1, -1));
        this.rootLayout.addView(this.coverView, new FrameLayout.LayoutParams(-1, -1));
        this.overlayView.bringToFront();
        this.coverView.bringToFront();
        this.channel.setMethodCallHandler(this);
        // The observer is registered with the activity as lifecycle owner, and dispose removes it.
        this.previewView.getPreviewStreamState().e(this.activity, this.previewStateObserver);
        // If CapturedFrame.initialize throws, the permission request is skipped, so the camera is
        // never bound and only the error state reaches Dart.
        try {
            CapturedFrame.initialize();
            StabilityDiagnostics.recordStage(this.activity, "target_camera", "permission", this.logTag);
            this.activity.requestCameraPermission(new StoreCallback(9, this));
        } catch (Throwable th) {
            // A throwable with no message is reported by its simple class name. The same rule is
            // used in bindCamera.
            String message = th.getMessage();
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            reportError("OpenCV init failed: " + message, "initialize", th);
        }
    }

    @Override
    public final View getView() {
        return this.rootLayout;
    }

    @Override
    public final void dispose() {
        // A repeated dispose returns here, so the executors are not shut down twice and the
        // pending result is not failed twice.
        if (this.disposed) {
            return;
        }
        AtomicBoolean atomicBoolean = StabilityDiagnostics.pendingFlag;
        StabilityDiagnostics.recordStage(this.activity, "target_camera", "close", this.logTag);
        // disposed is set before any teardown so that pushState, analyzeFrame, bindCamera and
        // capture stop acting during it. cancelPendingRecognition then fails any outstanding
        // capture result with recognition_cancelled.
        this.disposed = true;
        cancelPendingRecognition();
        this.channel.setMethodCallHandler(null);
        this.previewView.getPreviewStreamState().i(this.previewStateObserver);
        try {
            u0.g_2 cameraProvider = this.cameraProvider;
            if (cameraProvider != null) {
                // A failed unbind is only logged, so teardown still reaches the executors and
                // releases the frame state.
                unbindUseCases(cameraProvider);
                Unit unit = Unit.INSTANCE;
            }
        } catch (Exception e) {
            Log.w("FormalFullRingTiming", "Camera unbind failed during disposal", e);
        }
        this.bound = false;
        this.ready = false;
        this.overlayView.resetState();
        ExecutorService executorService = this.frameExecutor;
        // This disables analysis and frees the waiting frame before the cleanup task is queued, so
        // no new frame task is accepted ahead of the cleanup.
        invalidatePending();
        try {
            executorService.execute(new CleanupTask(this, 1));
        } catch (RejectedExecutionException unused) {
            this.secondaryFrameSource.release();
        }
        // shutdown still lets queued work, including the cleanup task, finish, but refuses
        // anything submitted later. Such later submissions are the rejection analyzeFrame catches.
        executorService.shutdown();
        try {
            this.analysisExecutor.execute(new CleanupTask(this, 0));
        } catch (RejectedExecutionException unused2) {
            // The executor no longer accepts work; nothing left to clean up on it.
        }
        this.analysisExecutor.shutdown();
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "setExpectedArrowCount": {
                // count may be any Number and is truncated with intValue, so 3.9 becomes 3. A
                // missing count is answered with missing_arrow_count and leaves the old value
                // unchanged.
                Number count = (Number) call.argument("count");
                Integer num;
                if (count != null) {
                    num = count.intValue();
                } else {
                    num = null;
                }
                if (num == null) {
                    result.error("missing_arrow_count", "count is required", null);
                    return;
                }
                this.expectedArrowCount = a.a_2.n(num, 1, 24);
                result.success(null);
                return;
            }
            case "captureAndAnalyze":
                capture(result, true);
                return;

            case "capturePhoto":
                capture(result, false);
                return;
            // After dispose this call does nothing, but it still reports success. Otherwise it
            // clears the capture flag, reopens the analysis window, resets detection state and the
            // error. It then re-sends the state when still bound, or rebinds when an earlier
            // capture or bind left the camera unbound.
            case "resumePreview":
                if (!this.disposed) {
                    this.rootLayout.setVisibility(0);
                    this.overlayView.bringToFront();
                    this.coverView.bringToFront();
                    this.capturing = false;
                    resetAnalysisWindow();
                    resetAnalysisState();
                    this.error = null;
                    if (this.bound) {
                        pushState(true);
                    } else {
                        bindCamera();
                    }
                }
                result.success(null);
                return;
            case "cancelAnalysis":
                // This fails the outstanding capture result, if any, with recognition_cancelled
                // and then answers this call with success. Analysis stays disabled until
                // resumePreview.
                cancelPendingRecognition();
                result.success(null);
                return;
            case "getState": {
                Map<String, Object> stateMap = buildState();
                result.success(stateMap);
                return;
            }
            case "setZoomRatio": {
                // The value passed through a.a_2.m with the current bounds becomes zoom. It is
                // applied to the camera only when one is bound, but the state is pushed either
                // way.
                Number zoomRatio = (Number) call.argument("zoomRatio");
                Float valueOf;
                if (zoomRatio != null) {
                    valueOf = zoomRatio.floatValue();
                } else {
                    valueOf = null;
                }
                if (valueOf == null) {
                    result.error("missing_zoom", "zoomRatio is required", null);
                    return;
                }
                float coerceIn = a.a_2.m(valueOf, this.minZoom, this.maxZoom);
                this.zoom = coerceIn;
                u0.b_2 camera = this.camera;
                if (camera != null) {
                    e0.e0_2 cameraControl = camera.a();
                    if (cameraControl != null) {
                        ((e0.b_2) cameraControl).j(coerceIn);
                    }
                }
                pushState(true);
                result.success(null);
                return;
            }
            default:
                result.notImplemented();
                return;
        }
    }

    /**
     * Earlier use cases are always unbound first. All three new use cases use the display
     * rotation, which is 0 when the preview view is not attached to a display. The fields are
     * assigned only after the provider binds successfully. On failure the new analysis use case
     * gets the same E call unbindUseCases makes, and the error propagates so bindCamera can retry
     * or report it.
     */
    public final void bindUseCases(u0.g_2 cameraProvider, boolean useResolutionSelector) {
        Integer zeroOption = 0;
        unbindUseCases(cameraProvider);
        f1.l_2 previewView = this.previewView;
        Display display = previewView.getDisplay();
        int rotation;
        if (display != null) {
            rotation = display.getRotation();
        } else {
            rotation = 0;
        }
        v0.j0_2 previewBuilder = new v0.j0_2(3);
        e0.g_2 resolutionOption = e0.m1_2.m;
        e0.w1_2 previewConfig = previewBuilder.b;
        Size analysisSize = ANALYSIS_SIZE;
        previewConfig.z(resolutionOption, analysisSize);
        previewBuilder.g(rotation);
        y.p1_2 newPreview = previewBuilder.e();
        newPreview.G(previewView.getSurfaceProvider());
        v0.j0_2 analysisBuilder = new v0.j0_2(1);
        e0.w1_2 analysisConfig = analysisBuilder.b;
        analysisConfig.z(resolutionOption, analysisSize);
        analysisBuilder.f(rotation);
        analysisConfig.z(e0.j1_2.M, zeroOption);
        y.o0_2 newAnalysis = analysisBuilder.c();
        y.i0_2 analyzer = new y.i0_2(2, this);
        newAnalysis.I(this.analysisExecutor, analyzer);
        v0.j0_2 captureBuilder = new v0.j0_2(2);
        e0.g_2 captureModeOption = e0.k1_2.M;
        e0.w1_2 captureConfig = captureBuilder.b;
        captureConfig.z(captureModeOption, zeroOption);
        captureConfig.z(e0.m1_2.j, rotation);
        a.a_2.g(95, 1, 100, "jpegQuality");
        captureConfig.z(e0.k1_2.U, 95);
        captureConfig.z(e0.f3_2.B, Boolean.TRUE);
        // With the selector the capture resolution comes from SizeFilter. Without it, a fixed
        // 2560x1920 is requested for the same option key that preview and analysis use.
        if (useResolutionSelector) {
            r0.d_2 resolutionStrategy = r0.d_2.c;
            SizeFilter resolutionFilter = new SizeFilter();
            r0.c_2 resolutionSelector = new r0.c_2(r0.a_2.c, resolutionStrategy, resolutionFilter, 1);
            captureConfig.z(e0.m1_2.q, resolutionSelector);
        } else {
            captureConfig.z(resolutionOption, new Size(2560, 1920));
        }
        y.y0_2 newCapture = captureBuilder.d();
        try {
            MainActivity hostActivity = this.hostActivity;
            y.s_2 cameraSelector = y.s_2.c;
            // All three use cases are bound together to the host activity, so the binding follows
            // that activity's lifecycle.
            u0.b_2 boundCamera = cameraProvider.a(hostActivity, cameraSelector, newPreview, newAnalysis, newCapture);
            this.preview = newPreview;
            this.imageAnalysis = newAnalysis;
            this.imageCapture = newCapture;
            this.camera = boundCamera;
        } catch (Throwable th) {
            newAnalysis.E();
            throw th;
        }
    }

    /**
     * The cover is shown, and ready and the detection state are reset, before unbinding. This
     * keeps the preview area opaque until the camera is bound again.
     */
    public final void unbindUseCases(u0.g_2 cameraProvider) {
        this.ready = false;
        resetAnalysisState();
        this.coverView.setVisibility(0);
        this.coverView.bringToFront();
        y.o0_2 imageAnalysis = this.imageAnalysis;
        if (imageAnalysis != null) {
            imageAnalysis.E();
        }
        // Only use cases that are currently set are passed to the provider, and an empty set skips
        // the unbind call.
        List list = ArraysKt.filterNotNull(new y.b2[]{this.preview, this.imageAnalysis, this.imageCapture});
        if (!list.isEmpty()) {
            y.b2[] useCaseArr = (y.b2[]) list.toArray(new y.b2[0]);
            cameraProvider.c(Arrays.copyOf(useCaseArr, useCaseArr.length));
        }
        this.preview = null;
        this.imageAnalysis = null;
        this.imageCapture = null;
        // Clearing camera makes setZoomRatio and updateZoom skip the camera control. Clearing
        // imageCapture makes capture answer camera_not_ready.
        this.camera = null;
    }

    /**
     * A missing zoom state leaves both bounds at 1, and the maximum is capped at 8. For example, a
     * reported range of 0.6 to 10 gives minZoom 0.6 and maxZoom 8. The stored zoom, passed through
     * a.a_2.m with those bounds, is then re-sent to the camera.
     */
    public final void updateZoom() {
        u0.b_2 camera = this.camera;
        if (camera == null) {
            return;
        }
        y.e2_2 zoomState = (y.e2_2) ((e0.c_2) camera.b()).b.w().d();
        float maxZoomRatio = 1.0f;
        this.minZoom = zoomState != null ? zoomState.d() : 1.0f;
        if (zoomState != null) {
            maxZoomRatio = zoomState.a();
        }
        if (maxZoomRatio > 8.0f) {
            maxZoomRatio = 8.0f;
        }
        this.maxZoom = maxZoomRatio;
        this.zoom = a.a_2.m(this.zoom, this.minZoom, maxZoomRatio);
        e0.e0_2 cameraControl = camera.a();
        float currentZoom = this.zoom;
        ((e0.b_2) cameraControl).j(currentZoom);
    }

    /**
     * This does nothing while disposed, while a capture is in progress, or while cameraProvider is
     * null.
     */
    public final void bindCamera() {
        if (this.disposed || this.capturing) {
            return;
        }
        u0.g_2 cameraProvider = this.cameraProvider;
        if (cameraProvider == null) {
            return;
        }
        AtomicBoolean atomicBoolean = StabilityDiagnostics.pendingFlag;
        StabilityDiagnostics.recordStage(this.activity, "target_camera", "bind", this.logTag);
        try {
            this.ready = false;
            resetAnalysisState();
            this.coverView.setVisibility(0);
            this.coverView.bringToFront();

            // Fall back to a fixed capture resolution when the selector-based setup fails.
            try {
                bindUseCases(cameraProvider, true);
            } catch (Throwable unused) {
                // If this fixed-resolution attempt also throws, the outer catch marks the view
                // unbound and reports the error.
                bindUseCases(cameraProvider, false);
            }
            this.bound = true;
            this.error = null;
            // Zoom bounds can only be read once a camera is bound, so updateZoom runs before the
            // forced state push that carries them.
            updateZoom();
            pushState(true);
        } catch (Throwable th) {
            // camera and imageCapture are cleared so that zoom and capture do not act on a
            // half-bound camera.
            this.bound = false;
            this.camera = null;
            this.imageCapture = null;
            String message = th.getMessage();
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            reportError("Camera bind failed: " + message, "bind", th);
        }
    }

    /**
     * Only one capture may run at a time. Starting one disables frame analysis through
     * invalidatePending and marks capturing, which blocks rebinding. The callback receives the
     * file, the start time, the Dart result and whether to analyse the photo.
     */
    public final void capture(final MethodChannel.Result result, final boolean analyze) {
        if (this.disposed || this.capturing) {
            result.error("camera_busy", "Camera is not ready for capture", null);
            return;
        }
        y.y0_2 imageCapture = this.imageCapture;
        if (!this.bound || imageCapture == null) {
            result.error("camera_not_ready", "Camera capture is not ready", null);
            return;
        }
        final long jNanoTime = System.nanoTime();
        PendingCapture pendingCapture = new PendingCapture(new CancellationToken(), result);
        this.pendingCapture = pendingCapture;
        this.capturing = true;
        resetAnalysisState();
        invalidatePending();
        // The file name uses the current millisecond time, so each capture writes a new file in
        // the cache directory.
        final File file = new File(this.activity.getCacheDir(), "formal_target_" + System.currentTimeMillis() + ".jpg");
        y.z_2 fileOutputOptions = new y.z_2(file);
        try {
            imageCapture.I(fileOutputOptions, this.mainExecutor, new PhotoCaptureCallback(this, pendingCapture, file, jNanoTime, result, analyze));
        } catch (Exception e) {
            file.delete();
            // The failure is answered only if this capture is still the pending one. If
            // cancelPendingRecognition already answered the result, it is not answered a second
            // time.
            if (this.pendingCapture == pendingCapture) {
                this.pendingCapture = null;
                pendingCapture.task.cancelled.set(true);
                this.capturing = false;
                resetAnalysisWindow();
                result.error("photo_capture_failed", e.getMessage(), null);
            }
        }
    }

    /**
     * The field is cleared before the result is failed, so a second call finds nothing and the
     * Dart result is answered only once. The cancelled flag is set on the task for work that is
     * already running.
     */
    public final void cancelPendingRecognition() {
        PendingCapture pendingCapture = this.pendingCapture;
        if (pendingCapture == null) {
            return;
        }
        this.pendingCapture = null;
        pendingCapture.task.cancelled.set(true);
        this.capturing = false;
        pendingCapture.result.error("recognition_cancelled", "Recognition was cancelled", null);
    }

    /**
     * The four measured durations go first. Then each numeric entry with a String key from
     * bridgeData's timings map is added, truncated to long (12.7 becomes 12), and overwrites a
     * same-named measured value. totalMs is added last. The log line joins every entry with no
     * length limit. The returned map is a copy of bridgeData whose timings entry is replaced by
     * this map.
     */
    public static final LinkedHashMap logTimings(TargetCameraView view, Map bridgeData, long captureMs, long cameraPauseMs, long queueWaitMs, long fileReadMs, long startNanos) {
        Map map;
        LinkedHashMap map2 = new LinkedHashMap();
        map2.put("captureMs", Long.valueOf(captureMs));
        map2.put("cameraPauseMs", Long.valueOf(cameraPauseMs));
        map2.put("analysisQueueWaitMs", Long.valueOf(queueWaitMs));
        map2.put("fileReadMs", Long.valueOf(fileReadMs));
        Object obj = bridgeData.get("timings");
        if (obj instanceof Map) {
            map = (Map) obj;
        } else {
            map = null;
        }
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if ((key instanceof String) && (value instanceof Number)) {
                    map2.put(key, Long.valueOf(((Number) value).longValue()));
                }
            }
        }
        map2.put("totalMs", Long.valueOf(elapsedMillis(startNanos)));
        Set set = map2.entrySet();
        String mode = view.innerSixHalfRing ? "inner-6-half-ring" : view.halfRing ? "half-ring" : "full-ring";
        Log.i("FormalFullRingTiming", CollectionsKt.joinToString(set, ", ", "Formal " + mode + " timings: ", "", -1, "...", new CoverageFormatter(10)));

        LinkedHashMap map3 = new LinkedHashMap(bridgeData);
        map3.put("timings", map2);
        return map3;
    }

    /**
     * This method owns modelInput. It releases it at once when disposed or analysis is off, when a
     * newer frame replaces it as the waiting frame, or when submission fails. For example, if
     * frames B and C arrive while A is running, B waits, C then replaces it and B is released, and
     * A's task later finds C.
     */
    public final void analyzeFrame(Mat modelInput) {
        final AsyncYoloTask2 asyncTask;
        synchronized (this.lock) {
            if (this.disposed || !this.analysisEnabled) {
                modelInput.release();
                return;
            }
            AsyncYoloTask2 asyncTask2 = new AsyncYoloTask2(this.frameToken, modelInput);
            if (this.analysisPending) {
                releasePendingFrame();
                this.pendingFrame = asyncTask2;
                asyncTask = null;
            } else {
                asyncTask = asyncTask2;
                this.analysisPending = true;
            }

            Unit unit = Unit.INSTANCE;
        }
        // Submission happens outside the lock. A rejection, such as after dispose has shut the
        // executor down, releases this frame, clears analysisPending and drops any waiting frame,
        // so the next frame can submit again.
        if (asyncTask != null) {
            try {
                this.frameExecutor.execute(new y.m1_2(12, this, asyncTask));
            } catch (Throwable unused) {
                asyncTask.modelInput.release();

                synchronized (this.lock) {
                    this.analysisPending = false;
                    releasePendingFrame();
                    Unit unit2 = Unit.INSTANCE;
                }
            }
        }
    }

    /**
     * The buffer holds width*height luma bytes plus two bytes for each chroma sample of a
     * half-size grid. For a 1080x1080 frame that is 1,166,400 + 583,200 = 1,749,600 bytes, loaded
     * into a 1620-row by 1080-column single-channel Mat. The Mat returned is one of the reused
     * fields.
     */
    public final Mat imageProxyToBgr(y.u1_2 frame) {
        y.f1_2 image = frame.p;
        int width = frame.u;
        int height = frame.v;
        int lumaSize = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int length = chromaWidth * chromaHeight * 2 + lumaSize;
        if (this.nv21Buffer.length != length) {
            this.nv21Buffer = new byte[length];
        }
        byte[] nv21 = this.nv21Buffer;
        y.e1_2[] planes = image.a();
        int column = 0;
        y.e1_2 lumaPlane = planes[0];
        y.e1_2 uPlane = image.a()[1];
        y.e1_2 vPlane = image.a()[2];
        int row = 0;
        int outIndex = 0;
        // Copy the Y plane row by row, honouring row and pixel strides.
        while (row < height) {
            int rowOffset = lumaPlane.a() * row;
            while (column < width) {
                nv21[outIndex] = lumaPlane.c().get(lumaPlane.b() * column + rowOffset);
                column++;
                outIndex++;
            }
            row++;
            column = 0;
        }
        // Append the chroma samples interleaved as V, U (NV21 layout).
        int chromaIndex = lumaSize;
        for (int chromaRow = 0; chromaRow < chromaHeight; chromaRow++) {
            int uRowOffset = uPlane.a() * chromaRow;
            int vRowOffset = vPlane.a() * chromaRow;
            for (int chromaColumn = 0; chromaColumn < chromaWidth; chromaColumn++) {
                int nextIndex = chromaIndex + 1;
                nv21[chromaIndex] = vPlane.c().get(vPlane.b() * chromaColumn + vRowOffset);
                chromaIndex += 2;
                nv21[nextIndex] = uPlane.c().get(uPlane.b() * chromaColumn + uRowOffset);
            }
        }
        Mat mat = this.yuvMat;
        if (mat == null) {
            mat = new Mat();
            this.yuvMat = mat;
        }
        Mat mat2 = this.bgrMat;
        if (mat2 == null) {
            mat2 = new Mat();
            this.bgrMat = mat2;
        }
        mat.create(height / 2 + height, width, CvType.CV_8UC1);
        mat.put(0, 0, nv21);
        Imgproc.cvtColor(mat, mat2, 93);
        if (!mat2.empty()) {
            // Only rotations of 90, 180 and 270 degrees are applied. Any other value returns the
            // unrotated bgrMat.
            int rotationDegrees = frame.s.a();
            if (rotationDegrees != 0) {
                Mat mat5 = this.rotatedMat;
                if (mat5 == null) {
                    mat5 = new Mat();
                    this.rotatedMat = mat5;
                }
                if (rotationDegrees == 90) {
                    Core.rotate(mat2, mat5, 0);
                    return mat5;
                }
                if (rotationDegrees == 180) {
                    Core.rotate(mat2, mat5, 1);
                    return mat5;
                }
                if (rotationDegrees == 270) {
                    Core.rotate(mat2, mat5, 2);
                    return mat5;
                }
            }
            return mat2;
        }
        CollectionFactory.throwIllegalState("Cannot convert camera YUV frame to BGR");
        return null;
    }

    /**
     * When keepCache is false, the token is incremented and both the cache and the waiting frame
     * are dropped before the read. The age check uses whole milliseconds: 1200.9 ms truncates to
     * 1200 and is kept, while 1300 ms is cleared and returns null.
     */
    public final AsyncArrowImpactResult getCachedResult(boolean keepCache) {
        if (!keepCache) {
            synchronized (this.lock) {
                this.frameToken++;
                this.cachedResult = null;
                this.cachedResultTime = 0L;
                releasePendingFrame();
                Unit unit = Unit.INSTANCE;
            }
        }
        long jNanoTime = System.nanoTime();
        AsyncArrowImpactResult result;
        synchronized (this.lock) {
            // Cached results expire after 1.2 seconds.
            long j = this.cachedResultTime;
            if (j > 0 && (jNanoTime - j) / 1000000 > 1200) {
                this.cachedResult = null;
                this.cachedResultTime = 0L;
            }
            result = this.cachedResult;
        }
        return result;
    }

    /**
     * Each arrow has two impact-point entries, up to four warped-rect entries and one confidence.
     * With 5 arrows detected and 3 expected, this keeps 6 point values, at most 12 rect values and
     * at most 3 confidences. The detection is returned unchanged when it has no more arrows than expected.
     */
    public final PaperRegionFrame trimResult(PaperRegionFrame detection) {
        // impactPoints holds two values per arrow, so half its length is the detected count. The
        // detected count is compared with expectedArrowCount.
        int iMin = Math.min(detection.impactPoints.length / 2, this.expectedArrowCount);
        if (iMin == detection.impactPoints.length / 2) {
            return detection;
        }
        return PaperRegionFrame.copy(detection, Arrays.copyOf(detection.impactPoints, iMin * 2), Arrays.copyOf(detection.impactWarpedRects, Math.min(detection.impactWarpedRects.length, iMin * 4)), Arrays.copyOf(detection.impactConfidences, Math.min(detection.impactConfidences.length, iMin)), 0L, 0L, null, 2039807);
    }

    /**
     * Analysis stays disabled until resetAnalysisWindow runs. analysisPending is left as it is, so
     * a task already running is not interrupted.
     */
    public final void invalidatePending() {
        synchronized (this.lock) {
            this.analysisEnabled = false;
            this.frameToken++;
            this.cachedResult = null;
            this.cachedResultTime = 0L;
            releasePendingFrame();
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Callers must hold lock. Every shown caller calls this inside a synchronized block on it.
     */
    public final void releasePendingFrame() {
        AsyncYoloTask2 asyncTask = this.pendingFrame;
        if (asyncTask != null) {
            Mat mat = asyncTask.modelInput;
            if (mat != null) {
                mat.release();
            }
        }
        this.pendingFrame = null;
    }

    /**
     * This re-enables analysis and moves to a new token, but does not release a waiting frame.
     */
    public final void resetAnalysisWindow() {
        synchronized (this.lock) {
            this.frameToken++;
            this.analysisEnabled = true;
            this.cachedResult = null;
            this.cachedResultTime = 0L;
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * This runs on the caller's thread without taking lock. It resets only the detection fields
     * reported in buildState, plus sessionId and the overlay.
     */
    public final void resetAnalysisState() {
        this.sessionId++;
        this.hasQuad = false;
        this.isEllipseEstimate = false;
        this.impactCount = 0;
        this.overlayView.resetState();
    }

    /**
     * The square has side min(cols, rows) and is centred. For example, 1920x1440 gives offsets 240
     * and 0 and side 1440, which is then resized to 1080. The source is returned as is when it
     * already matches ANALYSIS_SIZE. Otherwise the reused croppedMat is returned. Only the submat
     * view is released here, never the source.
     */
    public final Mat cropToSquare(Mat source) {
        if (source.cols() == ANALYSIS_SIZE.getWidth() && source.rows() == ANALYSIS_SIZE.getHeight()) {
            return source;
        }
        int iMin2 = Math.min(source.cols(), source.rows());
        int iCols = (source.cols() - iMin2) / 2;
        int iRows = (source.rows() - iMin2) / 2;
        Mat mat2 = source.submat(new Rect(iCols, iRows, iMin2, iMin2));
        Mat mat3 = this.croppedMat;
        Mat mat4 = mat3;
        if (mat3 == null) {
            mat4 = new Mat();
            this.croppedMat = mat4;
        }
        try {
            if (iMin2 == ANALYSIS_SIZE.getWidth()) {
                mat2.copyTo(mat4);
            } else {
                Size size = ANALYSIS_SIZE;
                Imgproc.resize(mat2, mat4, new org.opencv.core.Size(size.getWidth(), size.getHeight()), 0.0, 0.0, 3);
            }
            return mat4;
        } finally {
            mat2.release();
        }
    }

    /**
     * Time is truncated to whole milliseconds and never negative.
     */
    public static long elapsedMillis(long startNanos) {
        return Math.max(0L, (System.nanoTime() - startNanos) / 1000000);
    }

    /**
     * ready is reported true only when the use cases are bound and ready is also set. Zoom floats
     * are widened to Double for the channel map.
     */
    public final Map<String, Object> buildState() {
        return MapsKt.mapOf(new Pair("ready", Boolean.valueOf(this.bound && this.ready)), new Pair("hasQuad", Boolean.valueOf(this.hasQuad)), new Pair("isEllipseEstimate", Boolean.valueOf(this.isEllipseEstimate)), new Pair("impactCount", Integer.valueOf(this.impactCount)), new Pair("error", this.error), new Pair("minZoom", Double.valueOf(this.minZoom)), new Pair("maxZoom", Double.valueOf(this.maxZoom)), new Pair("zoom", Double.valueOf(this.zoom)), new Pair("analysisWidth", Integer.valueOf(this.analysisWidth)), new Pair("analysisHeight", Integer.valueOf(this.analysisHeight)));
    }

    /**
     * An unforced push is skipped when every entry equals the last map sent. After dispose nothing
     * is sent.
     */
    public final void pushState(boolean force) {
        if (this.disposed) {
            return;
        }
        Map<String, Object> stateMap = buildState();
        if (force || !stateMap.equals(this.lastState)) {
            this.lastState = stateMap;
            this.channel.invokeMethod("onStateChanged", stateMap, null);
        }
    }

    /**
     * The message stays in error and is included in every later state until a successful
     * bindCamera or a resumePreview clears it. The push is forced so Dart sees it at once.
     */
    public final void reportError(String message, String source, Throwable error2) {
        AtomicBoolean atomicBoolean = StabilityDiagnostics.pendingFlag;
        StabilityDiagnostics.recordError(this.activity, "target_camera", source, error2, this.logTag);
        this.error = message;
        pushState(true);
    }
}
