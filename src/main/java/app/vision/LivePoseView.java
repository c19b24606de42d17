/*
 * Shows a camera preview with on-device pose detection as a Flutter platform view: a black
 * FrameLayout holds a fit-center PreviewView, and model, facing and sessionId come from the
 * creation params. Startup runs through startRunnable, which scheduleStart posts to the main
 * handler. Every stopCamera call increments generation, and stage timeouts, event deliveries, zoom
 * results and failure reports carry the generation they were created under and are dropped once it
 * no longer matches. Method-channel calls and lifecycle callbacks pause, restart, zoom or drive
 * the PoseRecorder. imageToBitmap turns a padded RGBA frame into a tight, cropped Bitmap.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.datastore.StoreCallback;

import callbacks.StopCallback;

import camera.CameraControlHolder;
import camera.CameraControlImpl;
import camera.ChannelEntry;
import camera.ZoomEntry;

import cameraprovider.CameraHandle;
import cameraprovider.CameraProvider;

import io.flutter.plugin.common.BinaryMessenger;
import channel.BridgeListener;
import channel.ChannelBridge;
import io.flutter.plugin.common.MethodCall;
import channel.MethodCallHandler;

import collections.CollectionUtils;
import collections.EmptyMapHolder;
import collections.Lists;
import collections.MapUtils;

import com.welbedor.app.MainActivity;

import compat.ContextExecutors;

import futures.ListenableFuture;

import io.flutter.plugin.platform.PlatformView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import logging.Requirements;

import preview.DisplayChangeListener;
import preview.ImplementationMode;
import preview.LayoutChangeListener;
import preview.PreviewView;
import preview.ScaleType;

import recording.RecordingCallback;

import helpers.BuilderUtil;
import results.ResultCallback;

import session.AppSessionHolder;

import tasks.StageTimeoutTask;

import tuples.Pair;

import util.ImageAnalysis;
import util.ImageFrame;
import util.Plane;
import util.PreviewUseCase;
import util.UseCase;
import util.ZoomState;

/**
 * CameraX 相机预览与本地姿态识别的 Flutter 平台视图。
 */
public final class LivePoseView implements PlatformView, MethodCallHandler, DefaultLifecycleObserver {
    public final Executor mainExecutor;
    public final Handler mainHandler;
    public final ExecutorService backgroundExecutor;
    public final MainActivity activity;
    public final PoseVideoHandler eventSink;
    public final String sessionId;
    public final String analyticsId;
    public final Object lock = new Object();
    public final ChannelBridge methodChannel;
    public final FrameLayout container;
    public final PreviewView previewView;
    public final MainActivity hostActivity;
    public final PoseRecorder recordingController;
    public final LayoutChangeListener layoutListener;
    public final ViewportAttachListener attachListener;

    /**
     * Validated as "lite" or "full" by the constructor and by setModel; volatile because it is
     * read from the calls that build diagnostics and status messages.
     */
    public volatile String model;
    /**
     * Either "back" or "front" once validated; "front" also makes recordings mirrored and picks
     * the front-camera status message.
     */
    public volatile String facing;
    public PoseLandmarkerEngine recorder;
    public PreviewUseCase previewUseCase;
    public CameraProvider cameraProvider;
    public ImageAnalysis analysisUseCase;
    public boolean restartPending;
    public int lastRotation = -1;
    public long lastViewportId = -1;
    public long lastModelId = -1;
    public boolean released;
    /**
     * Set by scheduleStart and cleared by stopCamera, so repeated start requests post
     * startRunnable at most once until the next stop.
     */
    public boolean startScheduled;
    public volatile boolean disposed;
    /**
     * Set by the user "pause" call and by reportFailure, and cleared only by "resume"; while true,
     * scheduleStart does nothing and onResume does not restart the camera.
     */
    public boolean paused;
    public boolean ready = false;
    /**
     * Set back to true by every stopCamera; setZoomRatio and startRecording refuse to act while it
     * is true.
     */
    public volatile boolean notReady = true;
    public CameraHandle camera;
    public ZoomEventObserver zoomObserver;
    /**
     * Compared against generation: updateStage sends no more status events once it equals the
     * request generation, and startRecording requires it to equal the current generation.
     */
    public volatile long readyGeneration = -1;
    /**
     * Paired with stage so that updateStage can skip a repeated report of the same stage within
     * one generation; -1 means no stage is active.
     */
    public long stageGeneration = -1;
    /**
     * Incremented once per stopCamera; async work records the value at its start and is ignored if
     * the value has moved on.
     */
    public volatile long generation;
    public String stage;
    public long lastFrameTime;
    public int imageWidth;
    public int imageHeight;
    /**
     * Used as the source size for recordings; startRecording rejects the call while either
     * dimension is zero or negative.
     */
    public volatile int viewWidth;
    public volatile int viewHeight;

    /**
     * Timeout task for the stage that is currently running, kept so that cancelStageTimeout can
     * remove it from mainHandler.
     */
    public StageTimeoutTask stageTimeout;
    public final DisplayChangeListener displayListener;
    public final DisplayManager displayManager;

    public LivePoseView(
            Context context,
            MainActivity host,
            BinaryMessenger messenger,
            PoseVideoHandler events,
            int viewId,
            Map creationParams
    ) {
        this.activity = host;
        this.eventSink = events;
        // Session tag passed with every StabilityDiagnostics stage and error record from this
        // view.
        this.analyticsId = StabilityDiagnostics.getSessionContext(host);
        this.mainExecutor = ContextExecutors.getMainExecutor(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Single worker thread; stopCamera posts a ViewportCheckTask to it, and after dispose
        // shuts it down, those submissions are rejected and ignored.
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
        this.hostActivity = host;
        // The channel name includes viewId, so each view instance gets its own method handler.
        this.methodChannel = new ChannelBridge(messenger, "welbedor/archery_pose_camera_" + viewId);
        this.container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        this.previewView = new PreviewView(context);
        previewView.setScaleType(ScaleType.FIT_CENTER);
        previewView.setImplementationMode(ImplementationMode.COMPATIBLE);
        this.layoutListener =
                new LayoutChangeListener(1, this);
        this.attachListener = new ViewportAttachListener(this);
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.displayManager = displayManager;
        this.displayListener =
                new DisplayChangeListener(1, this);
        // A missing or non-string sessionId falls back to "live-" plus the view id, for example
        // "live-3" when viewId is 3.
        Object rawSessionId = creationParams == null ? null : creationParams.get("sessionId");
        String rawSessionIdStr = rawSessionId instanceof String ? (String) rawSessionId : null;
        this.sessionId = rawSessionIdStr == null ? "live-" + viewId : rawSessionIdStr;
        // requireNonNull throws here when the context has no application context, so construction
        // fails.
        this.recordingController = new PoseRecorder(Objects.requireNonNull(context.getApplicationContext()), new RecordingCallback(2, this));
        Object rawModel = creationParams == null ? null : creationParams.get("model");
        String rawModelStr = rawModel instanceof String ? (String) rawModel : null;
        this.model = rawModelStr == null ? "lite" : rawModelStr;
        Object rawFacing = creationParams == null ? null : creationParams.get("facing");
        String rawFacingStr = rawFacing instanceof String ? (String) rawFacing : null;
        this.facing = rawFacingStr == null ? "back" : rawFacingStr;
        startRunnable = new ViewportCheckTask(this, 1);
        StabilityDiagnostics.recordStage(host, "archery_pose", "create", analyticsId);

        container.addView(previewView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Listeners, the channel handler and the lifecycle observer are registered before the
        // configuration is checked, so an invalid configuration still leaves them attached until
        // dispose removes them.
        container.addOnLayoutChangeListener(layoutListener);
        previewView.addOnLayoutChangeListener(layoutListener);
        previewView.addOnAttachStateChangeListener(attachListener);
        displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
        methodChannel.setHandler(this);
        host.getLifecycle().addObserver(this);
        // An unknown model or facing sends an error event and returns before any start is
        // scheduled.
        if (
                (!"lite".equals(model) && !"full".equals(model)) ||
                !Lists.asList(new String[]{"back", "front"}).contains(facing)
        ) {
            sendError("invalid_pose_camera", "姿态相机配置无效，请重新打开", null);
            return;
        }
        // RESUMED is the highest lifecycle state, so this schedules a start only when the host is
        // already resumed; otherwise onResume does it later.
        if (host.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
            scheduleStart(this);
        }
    }

    // mask 的第 4 位置位时不传递异常。
    public static void reportStartupError(
            LivePoseView receiver, long requestGeneration, String code, String message, Throwable throwable, String stage, int mask
    ) {
        // The extra map is always empty here, and reportFailure ignores the report if
        // requestGeneration is no longer current.
        receiver.reportFailure(requestGeneration, code, message, (mask & 8) != 0 ? null : throwable, stage, EmptyMapHolder.EMPTY);
    }

    /**
     * Reads only the first plane as 4-byte RGBA and copies it into an ARGB_8888 bitmap with row
     * and pixel padding removed, then crops it to the frame's crop rectangle. The caller owns the
     * returned bitmap. When a crop was taken, the full-size intermediate bitmap is recycled.
     */
    public static Bitmap imageToBitmap(ImageFrame image) {
        int height = image.height;
        int width = image.width;
        Plane[] planes = image.planes.getPlanes();
        // With no planes the helper is called to raise an error; the null return after it is
        // reached only if that helper returns normally.
        Plane plane = planes.length == 0 ? null : planes[0];
        if (plane == null) {
            AppSessionHolder.throwIllegalState("姿态相机未提供 RGBA 图像平面");
            return null;
        }

        ByteBuffer sourceBuffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        if (width <= 0 || height <= 0) {
            Requirements.fail("姿态相机图像尺寸无效");
            return null;
        }
        // A stride under 4 bytes could not hold the four RGBA components of one pixel.
        if (pixelStride < 4) {
            Requirements.fail("姿态相机 RGBA 像素步长不足: " + pixelStride);
            return null;
        }

        // Computed in long to avoid int overflow. Example: width 640, height 480, pixelStride 4,
        // rowStride 2688 gives tightRowBytes 2560, requiredRowBytes 639*4+4 = 2560,
        // requiredBufferBytes 479*2688+2560 = 1290112 (the last row needs no padding) and
        // outputBytes 1228800.
        long tightRowBytes = (long) width * 4L;
        long lastPixelStart = (long) (width - 1) * pixelStride;
        long requiredRowBytes = lastPixelStart + 4L;
        long requiredBufferBytes = (long) (height - 1) * rowStride + requiredRowBytes;
        long outputBytes = (long) height * tightRowBytes;
        if (rowStride < requiredRowBytes) {
            Requirements.fail("姿态相机 RGBA 行步长不足: " + rowStride);
            return null;
        }
        // The first check keeps the int cast used for allocate from overflowing; the second makes
        // sure the last pixel of the last row lies inside the buffer.
        if (outputBytes > Integer.MAX_VALUE || requiredBufferBytes > sourceBuffer.remaining()) {
            throw new IllegalArgumentException(
                    "姿态相机 RGBA 缓冲区不足: need=" + requiredBufferBytes + " remaining=" + sourceBuffer.remaining()
            );
        }

        // 去掉行尾与像素间的填充，拷贝为紧密排列的 RGBA。
        ByteBuffer reader = sourceBuffer.duplicate();
        // duplicate() gives an independent position over the same content, so moving the position
        // here leaves the source buffer's position unchanged; bufferBase keeps the source's
        // starting offset.
        int bufferBase = reader.position();
        ByteBuffer tightBuffer = ByteBuffer.allocate((int) outputBytes);
        // When pixels are packed, each row is one contiguous block of tightRowBytes bytes, copied
        // whole while the row-end padding is skipped.
        if (pixelStride == 4) {
            byte[] row = new byte[(int) tightRowBytes];
            for (int y = 0; y < height; y++) {
                reader.position((int) (bufferBase + (long) y * rowStride));
                reader.get(row);
                tightBuffer.put(row);
            }
        } else {
            // Otherwise each of the four components is read with an absolute get at rowStart +
            // x*pixelStride + component.
            for (int y = 0; y < height; y++) {
                int rowStart = (int) (bufferBase + (long) y * rowStride);
                for (int x = 0; x < width; x++) {
                    int pixelStart = (int) (rowStart + (long) x * pixelStride);
                    for (int component = 0; component < 4; component++) {
                        tightBuffer.put(reader.get(pixelStart + component));
                    }
                }
            }
        }
        // flip sets the limit to the bytes written and resets the position to 0, which
        // copyPixelsFromBuffer needs to read from the start.
        tightBuffer.flip();

        Rect cropRect;
        // The crop is read under the frame's lock and copied, so later changes to the frame cannot
        // alter it mid-use; a missing crop means the whole frame.
        synchronized (image.lock) {
            if (image.cropRect == null) {
                cropRect = new Rect(0, 0, image.width, image.height);
            } else {
                cropRect = new Rect(image.cropRect);
            }
        }
        // The crop must be non-empty and inside the image; for a 640x480 frame, right 641 or
        // bottom 481 is rejected.
        if (
                cropRect.left < 0 ||
                cropRect.top < 0 ||
                cropRect.right <= cropRect.left ||
                cropRect.bottom <= cropRect.top ||
                cropRect.right > width ||
                cropRect.bottom > height
        ) {
            throw new IllegalArgumentException(
                    "姿态相机裁剪区域无效: image=" + width + "x" + height +
                            " crop=(" + cropRect.left + "," + cropRect.top + "," +
                            cropRect.right + "," + cropRect.bottom + ")"
            );
        }

        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap cropped;
        // If the copy or the crop throws, the source bitmap is recycled and the error is rethrown,
        // so no bitmap is left behind on failure.
        try {
            source.copyPixelsFromBuffer(tightBuffer);
            // A full-frame crop returns the source bitmap itself without a second copy.
            boolean fullFrame = cropRect.left == 0 &&
                    cropRect.top == 0 &&
                    cropRect.width() == source.getWidth() &&
                    cropRect.height() == source.getHeight();
            if (fullFrame) {
                cropped = source;
            } else {
                cropped = Bitmap.createBitmap(
                        source,
                        cropRect.left,
                        cropRect.top,
                        cropRect.width(),
                        cropRect.height()
                );
            }
        } catch (Throwable error) {
            if (!source.isRecycled()) {
                try {
                    source.recycle();
                } catch (Throwable cleanupError) {
                    Log.e("ArcheryPose", "Bitmap cleanup failed", cleanupError);
                }
            }
            throw error;
        }
        // After a real crop, the full-size source is no longer needed and is recycled; a cleanup
        // failure is only logged.
        if (cropped != source && !source.isRecycled()) {
            try {
                source.recycle();
            } catch (Throwable cleanupError) {
                Log.e("ArcheryPose", "Bitmap cleanup failed", cleanupError);
            }
        }
        return cropped;
    }

    /**
     * Posting with zero delay runs the start on a later main-loop pass instead of inside the
     * caller; disposed, paused and an already scheduled start each block it.
     */
    public static void scheduleStart(LivePoseView view) {
        if (!view.disposed && !view.paused && !view.startScheduled) {
            view.startScheduled = true;
            view.mainHandler.postDelayed(view.startRunnable, 0L);
        }
    }

    /**
     * Removed from mainHandler by stopCamera, so a stop cancels a start that has not run yet.
     */
    public final ViewportCheckTask startRunnable;

    /**
     * The disposed flag makes this a one-time call. Listeners and the channel handler are removed
     * before stopCamera, so no new calls come in during teardown, and stopCamera still sends a
     * "paused" event with reason "dispose". The recorder is stopped only if it is not already
     * marked stopped. backgroundExecutor is shut down last, after stopCamera has queued its task.
     */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        StabilityDiagnostics.recordStage(activity, "archery_pose", "close", analyticsId);
        disposed = true;
        container.removeOnLayoutChangeListener(layoutListener);
        previewView.removeOnLayoutChangeListener(layoutListener);
        previewView.removeOnAttachStateChangeListener(attachListener);
        displayManager.unregisterDisplayListener(displayListener);
        hostActivity.getLifecycle().removeObserver(this);
        methodChannel.setHandler(null);
        stopCamera("dispose");
        PoseRecorder controller = recordingController;
        if (!controller.stopped) {
            controller.stopped = true;
            PoseRecorder.stop(controller, null, "dispose", 1);
            controller.executor.shutdown();
        }
        backgroundExecutor.shutdown();
    }

    @Override
    public View getView() {
        return container;
    }

    /**
     * Acts only for the current generation before readiness, and skips a repeat of the same stage
     * in the same generation; the same stage under a new generation is reported again. Each report
     * cancels the old timeout, records the stage, sends a status event and arms a timeout:
     * "permission" gets none because it waits for the user, "viewport" 12 s, and every other stage
     * 35 s.
     */
    public void updateStage(long requestGeneration, String nextStage) {
        if (
                !disposed &&
                requestGeneration == generation &&
                readyGeneration != requestGeneration &&
                (!Objects.equals(stage, nextStage) || stageGeneration != requestGeneration)
        ) {
            // cancelStageTimeout also clears stage and stageGeneration, which are set again right
            // after.
            cancelStageTimeout();
            stage = nextStage;
            stageGeneration = requestGeneration;
            StabilityDiagnostics.recordStage(activity, "archery_pose", nextStage, analyticsId);
            String message;
            switch (nextStage) {
                case "viewport":
                    message = "正在准备横屏相机画面";
                    break;
                case "model":
                    message = "相机已启动，正在加载本地姿态模型";
                    break;
                case "permission":
                    message = "请允许使用相机，授权后继续启动";
                    break;
                default:
                    message = "正在启动" + (Objects.equals(facing, "front") ? "前置" : "后置") + "相机";
                    break;
            }
            eventSink.sendEvent(MapUtils.mapOf(new Pair[]{
                    new Pair("type", "status"),
                    new Pair("source", "live"),
                    new Pair("sessionId", sessionId),
                    new Pair("stage", nextStage),
                    new Pair("message", message)
            }), new EventDeliveryCallback(this, requestGeneration, 2));
            long timeout;
            if (nextStage.equals("permission")) {
                timeout = 0L;
            } else if (nextStage.equals("viewport")) {
                timeout = 12000L;
            } else {
                timeout = 35000L;
            }
            if (timeout != 0L) {
                // The task carries the generation and stage it was armed for, so it can tell
                // whether it is stale when it fires.
                StageTimeoutTask timeoutTask = new StageTimeoutTask(1, requestGeneration, this, nextStage);
                stageTimeout = timeoutTask;
                mainHandler.postDelayed(timeoutTask, timeout);
            }
        }
    }

    /**
     * Prefers the window's display rotation and falls back to the preview view's; valid values are
     * Surface rotation constants 0 to 3, and -1 means neither view is attached to a display.
     */
    public int getDisplayRotation() {
        Display windowDisplay = activity.getWindow().getDecorView().getDisplay();
        int windowRotation = windowDisplay != null ? windowDisplay.getRotation() : -1;
        Display viewDisplay = previewView.getDisplay();
        int viewRotation = viewDisplay != null ? viewDisplay.getRotation() : -1;
        if (windowRotation >= 0 && windowRotation < 4) {
            return windowRotation;
        }
        if (viewRotation >= 0 && viewRotation < 4) {
            return viewRotation;
        }
        return -1;
    }

    /**
     * Also resets stage and stageGeneration, so a later updateStage with the same stage name is
     * not treated as a repeat.
     */
    public void cancelStageTimeout() {
        StageTimeoutTask timeoutTask = this.stageTimeout;
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        this.stageTimeout = null;
        stage = null;
        stageGeneration = -1L;
    }

    /**
     * Captures the generation current at send time for the delivery callback; the message is
     * sanitized, diagnostic may be null as in the constructor, and every error is marked
     * recoverable.
     */
    public void sendError(String code, String message, LinkedHashMap diagnostic) {
        long errorGeneration = generation;
        eventSink.sendEvent(MapUtils.mapOf(new Pair[]{
                new Pair("type", "error"),
                new Pair("source", "live"),
                new Pair("sessionId", sessionId),
                new Pair("code", code),
                new Pair("message", PoseDiagnostics.sanitizeMessage(message)),
                new Pair("diagnostic", diagnostic),
                new Pair("recoverable", Boolean.TRUE)
        }), new EventDeliveryCallback(this, errorGeneration, 1));
    }

    /**
     * Ignored after dispose or for a stale generation. Diagnostic keys merge in order: failure
     * details, then extra, then device info, so on a duplicate key the later map wins (a "model"
     * key in extra is replaced by the current model). paused blocks automatic restarts until
     * "resume". stopCamera increments generation before sendError reads it.
     */
    public void reportFailure(long requestGeneration, String code, String message, Throwable throwable, String failedStage, Map extra) {
        if (!disposed && requestGeneration == generation) {
            StabilityDiagnostics.recordError(activity, "archery_pose", "startup_".concat(failedStage), throwable, analyticsId);
            if (throwable != null) {
                Log.e("ArcheryPose", "Live " + code + " (" + failedStage + ")", throwable);
            }
            LinkedHashMap failureDetails = PoseDiagnostics.describeFailure(failedStage, throwable);
            LinkedHashMap merged = new LinkedHashMap<>(failureDetails);
            merged.putAll(extra);
            Map deviceInfo = MapUtils.mapOf(new Pair[]{
                    new Pair("source", "live"),
                    new Pair("model", model),
                    new Pair("facing", facing),
                    new Pair("androidSdk", Build.VERSION.SDK_INT),
                    new Pair("deviceModel", Build.MANUFACTURER + " " + Build.MODEL),
                    new Pair("abis", CollectionUtils.join(Build.SUPPORTED_ABIS))
            });
            LinkedHashMap diagnostic = new LinkedHashMap<>(merged);
            diagnostic.putAll(deviceInfo);
            paused = true;
            stopCamera("error");
            sendError(code, message, diagnostic);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, BridgeListener result) {
        String method = call.method;
        switch (method) {
            case "pause": {
                // paused is set before stopping, so a later lifecycle onResume will not restart
                // the camera behind the user's back.
                paused = true;
                stopCamera("user");
                ((ResultCallback) result).success(null);
                break;
            }
            case "resume": {
                paused = false;
                scheduleStart(this);
                ((ResultCallback) result).success(null);
                break;
            }
            case "setFacing": {
                String nextFacing = call.argument("facing");
                // Switching lens is refused while a recording session exists, even before the
                // argument is checked.
                if (recordingController.session != null) {
                    ((ResultCallback) result).error("pose_recording_busy", "请先停止并保存录像，再切换镜头", null);
                    break;
                }
                if (!Objects.equals(nextFacing, "back") && !Objects.equals(nextFacing, "front")) {
                    ((ResultCallback) result).error("invalid_pose_facing", "镜头必须为back或front", null);
                    break;
                }
                facing = nextFacing;
                restartCamera();
                ((ResultCallback) result).success(null);
                break;
            }
            case "setModel": {
                String nextModel = call.argument("model");
                if (recordingController.session != null) {
                    ((ResultCallback) result).error("pose_recording_busy", "请先停止并保存录像，再切换模型", null);
                    break;
                }
                if (nextModel == null || (!nextModel.equals("lite") && !nextModel.equals("full"))) {
                    ((ResultCallback) result).error("invalid_pose_model", "模型必须为lite或full", null);
                    break;
                }
                model = nextModel;
                restartCamera();
                ((ResultCallback) result).success(null);
                break;
            }
            case "setZoomRatio": {
                Number ratio = call.argument("ratio");
                Double requested = ratio == null ? null : ratio.doubleValue();
                CameraHandle currentCamera = this.camera;
                ChannelEntry zoomInfo = currentCamera == null ? null : currentCamera.getInfo();
                // The zoom state is the current LiveData value, which is null until the camera has
                // published one.
                LiveData zoomLiveData = zoomInfo == null ? null : ((ZoomEntry) zoomInfo).zoomState.getLiveData();
                ZoomState zoomState =
                        zoomLiveData == null ? null : (ZoomState) zoomLiveData.getValue();
                if (disposed || notReady || currentCamera == null || zoomState == null) {
                    ((ResultCallback) result).error("pose_zoom_not_ready", "请等待相机准备好后调整画面", null);
                    break;
                }
                float zoomRatio;
                try {
                    double requestedRatio = requested != null ? requested : Double.NaN;
                    float minZoom = zoomState.getMinZoomRatio();
                    float maxZoom = zoomState.getMaxZoomRatio();
                    boolean validRange = Float.isFinite(minZoom) &&
                            Float.isFinite(maxZoom) &&
                            minZoom > 0.0F &&
                            maxZoom >= minZoom;
                    if (!Double.isFinite(requestedRatio) || requestedRatio <= 0.0 || !validRange) {
                        throw new IllegalArgumentException("Invalid CameraX zoom ratio or range");
                    }
                    // 把请求的倍率限制在相机支持的范围内。
                    zoomRatio = (float) Math.max(minZoom, Math.min(maxZoom, requestedRatio));
                } catch (IllegalArgumentException error) {
                    ((ResultCallback) result).error("invalid_pose_zoom", "相机变焦参数无效", null);
                    break;
                }
                // The generation and camera are captured so that the notifier can tell whether the
                // camera was stopped or replaced before the zoom finished.
                long requestGeneration = generation;
                ListenableFuture zoomResult;
                try {
                    // Only a synchronous throw is caught here; the future's result is handled on
                    // the main executor by ZoomResultNotifier.
                    zoomResult = ((CameraControlImpl) ((CameraControlHolder) currentCamera.getControl()).control).setZoomRatio(zoomRatio);
                    zoomResult.addListener(
                            new ZoomResultNotifier(zoomResult, this, requestGeneration, currentCamera, (ResultCallback) result, zoomRatio),
                            mainExecutor
                    );
                } catch (Throwable error) {
                    ((ResultCallback) result).error("pose_zoom_failed", "相机变焦未完成，请重试", null);
                }
                break;
            }
            case "startRecording": {
                String requestedHand = call.argument("drawHand");
                String startDrawHand = requestedHand == null ? "right" : requestedHand;
                // Recording needs a resumed host, a ready camera in the current generation and a
                // known view size; drawHand defaults to "right".
                if (
                        disposed ||
                        notReady ||
                        hostActivity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0 ||
                        readyGeneration != generation ||
                        viewWidth <= 0 ||
                        viewHeight <= 0
                ) {
                    ((ResultCallback) result).error("pose_recording_not_ready", "请等待相机和本地姿态模型准备好后录制", null);
                    break;
                }
                if (!startDrawHand.equals("right") && !startDrawHand.equals("left")) {
                    ((ResultCallback) result).error("invalid_pose_draw_hand", "拉弦手必须为right或left", null);
                    break;
                }
                PoseRecorder controller = recordingController;
                int sourceWidth = viewWidth;
                int sourceHeight = viewHeight;
                boolean mirrored = Objects.equals(facing, "front");
                boolean rightHand = startDrawHand.equals("right");
                StoreCallback callback = new StoreCallback(6, (ResultCallback) result);
                // Session state is only touched on the main thread, so any other thread fails this
                // check.
                if (!Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
                    AppSessionHolder.throwIllegalState("Check failed.");
                    break;
                }
                // stopped means the recorder was shut down by dispose; a non-null session means a
                // recording is running or still saving.
                if (controller.stopped || controller.session != null) {
                    callback.invoke(new IllegalStateException(controller.stopped ? "录像已关闭" : "录像正在进行或保存中"));
                    break;
                }
                if (sourceWidth < 2 || sourceHeight < 2) {
                    Requirements.fail("Invalid recording dimensions");
                    break;
                }
                // 长边最多 640 像素，宽高取偶数。
                double scale = Math.min(1.0, 640.0 / Math.max(sourceWidth, sourceHeight));
                int recordingWidth = Math.max(2, (int) Math.round(sourceWidth * scale) & ~1);
                int recordingHeight = Math.max(2, (int) Math.round(sourceHeight * scale) & ~1);
                RecognitionSession session = new RecognitionSession(recordingWidth, recordingHeight, mirrored, rightHand, callback);
                controller.session = session;
                controller.callback.onStateChanged("starting", null, "正在准备本机骨架录像");
                // A 10 s start timeout is posted on the recorder's handler and kept in
                // session.processor, so the rejection path below can remove it.
                RecorderStep startTimeout = new RecorderStep(controller, session, 1);
                controller.mainHandler.postDelayed(startTimeout, 10000L);
                session.processor = startTimeout;
                try {
                    controller.executor.execute(new RecorderStep(session, controller));
                } catch (RejectedExecutionException error) {
                    controller.session = null;
                    RecorderStep pendingTimeout = session.processor;
                    if (pendingTimeout != null) {
                        controller.mainHandler.removeCallbacks(pendingTimeout);
                    }
                    controller.callback.onStateChanged("error", null, "无法启动本机录像");
                    callback.invoke(error);
                }
                break;
            }
            case "stopRecording": {
                PoseRecorder.stop(
                        recordingController,
                        new StopCallback(
                                1, (ResultCallback) result
                        ),
                        null,
                        2
                );
                break;
            }
            case "dispose":
                // The channel handler is already cleared by dispose, but this call's result is
                // still answered.
                dispose();
                ((ResultCallback) result).success(null);
                break;
            default:
                ((ResultCallback) result).notImplemented();
        }
    }

    /**
     * onPause stops the camera without setting paused, so returning to the foreground restarts it
     * unless the user paused.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        if (!paused) {
            scheduleStart(this);
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        stopCamera("lifecycle");
    }

    /**
     * Can be called again and again: each call ends any recording session, increments generation
     * to invalidate pending work, cancels a pending start and stage timeout, and sends a "paused"
     * event. The zoom observer is detached from the current camera before the camera reference is
     * dropped. The analyzer is cleared before unbinding so no more frames reach it. Only this
     * view's preview and analysis use cases are unbound.
     */
    public void stopCamera(String reason) {
        if (recordingController.session != null) {
            PoseRecorder.stop(recordingController, null, reason, 1);
        }
        generation += 1;
        notReady = true;
        restartPending = false;
        cancelStageTimeout();
        mainHandler.removeCallbacks(startRunnable);
        startScheduled = false;
        if (zoomObserver != null && camera != null) {
            ChannelEntry zoomInfo = camera.getInfo();
            if (zoomInfo != null) {
                LiveData zoomLiveData = ((ZoomEntry) zoomInfo).zoomState.getLiveData();
                if (zoomLiveData != null) {
                    zoomLiveData.removeObserver(zoomObserver);
                }
            }
        }
        zoomObserver = null;
        camera = null;
        if (analysisUseCase != null) {
            analysisUseCase.clearAnalyzer();
        }
        ArrayList<UseCase> activeCaptureUseCases = CollectionUtils.nonNullList(new UseCase[]{
                previewUseCase,
                analysisUseCase
        });
        if (!activeCaptureUseCases.isEmpty()) {
            try {
                if (cameraProvider != null) {
                    UseCase[] captureUseCases = activeCaptureUseCases.toArray(new UseCase[0]);
                    cameraProvider.unbind(Arrays.copyOf(captureUseCases, captureUseCases.length));
                }
            } catch (Throwable throwable) {
                // An unbind failure is handed to BuilderUtil.failure rather than stopping the rest
                // of the teardown.
                BuilderUtil.failure(throwable);
            }
        }
        previewUseCase = null;
        analysisUseCase = null;
        try {
            // After dispose has shut down backgroundExecutor, this submission is rejected and
            // skipped.
            backgroundExecutor.execute(new ViewportCheckTask(this, 0));
        } catch (RejectedExecutionException e) {
            // 会话已经关闭。
        }
        // Read after the increment above, so the paused event is tied to the new generation.
        long stopGeneration = generation;
        eventSink.sendEvent(MapUtils.mapOf(new Pair[]{
                new Pair("type", "paused"),
                new Pair("source", "live"),
                new Pair("sessionId", sessionId),
                new Pair("reason", reason)
        }), new EventDeliveryCallback(this, stopGeneration, 0));
    }

    /**
     * Used by setFacing and setModel after the new value is stored; a view paused by the user
     * stays stopped, and the new setting applies on "resume".
     */
    public void restartCamera() {
        // 横竖屏是正常交互；只停止旧 CameraX，维持同一识别会话并从最新视口重新启动。
        stopCamera("viewport");
        if (!paused) {
            scheduleStart(this);
        }
    }
}
