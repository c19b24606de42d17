/*
 * Runs a full-screen square camera screen that turns frames into OpenCV Mats for paper-region and
 * impact-point detection and shows timing and queue state in a status overlay. onCreate builds
 * every view in code and initialises the detector and engine. It then either starts the camera or
 * requests the camera permission, and a grant of that request also calls startCamera. bindUseCases
 * attaches preview, analysis and capture to one provider, with analysis delivered on a
 * single-thread executor; yuvToMat and cropAndResize turn a frame into reusable 1080x1080 Mats.
 * onFrame feeds a second executor through a latest-frame-wins queue holding at most one pending
 * task, with all queue, result and counter fields shared under stateLock. onDestroy stops intake
 * through shutdownExecutor and queues a PaperRegionTask on the analysis executor, calling release
 * directly if that submission fails; release runs its body at most once.
 */
package com.welbedor.app;

import app.capture.ObjectFactory;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Size;
import android.view.Display;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.view.PreviewView;

import d.h_2;

import e0.e0_2;
import e0.f3_2;
import e0.w1_2;

import f9.d_2;

import g9.i_2;
import g9.j_2;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import u0.b_2;
import u0.g_2;

import v0.j0_2;

import y.e1_2;
import y.e2_2;
import y.f1_2;
import y.i0_2;
import y.m1_2;
import y.s_2;
import y.u1_2;

import app.engine.VisionEngine;

import app.vision.ActivityFlagSupplier;
import app.vision.AsyncArrowImpactResult;
import app.vision.AsyncYoloSnapshot;
import app.vision.AsyncYoloTask;
import app.vision.PaperRegionFrame;
import app.vision.PaperRegionOverlayView;
import app.vision.PaperRegionTask;
import app.vision.ProgressSeekListener;
import app.vision.QuadDetector;
import app.vision.RatioFrameLayout;
import app.vision.ResultActionClickListener;
import app.vision.RingOverlayView;
import app.vision.SizeFilter;
import app.vision.PoseUtils;

import app.quirk.CollectionFactory;

public final class NativePaperRegionLiveActivity extends h_2 {
    /**
     * Target square for the preview and analysis resolution and for cropAndResize; a frame that is
     * already 1080x1080 passes through cropAndResize unchanged.
     */
    public static final Size TARGET_SIZE = new Size(1080, 1080);

    /**
     * Each flag or value below comes from an ActivityFlagSupplier with its own index. It is read
     * through the matching accessor (getPipeline, isLiveEnabled and so on), or, for lazyModeLabel,
     * directly via .a() and cast to String.
     */
    public final d_2 lazyPipeline = new d_2(new ActivityFlagSupplier(this, 2));

    public final d_2 lazyAnalyzer = new d_2(new ActivityFlagSupplier(this, 4));

    public final d_2 lazyShowOverlay = new d_2(new ActivityFlagSupplier(this, 5));

    public final d_2 lazyShowDebug = new d_2(new ActivityFlagSupplier(this, 6));

    public final d_2 lazyFourSidedMode = new d_2(new ActivityFlagSupplier(this, 7));

    public final d_2 lazyModeLabel = new d_2(new ActivityFlagSupplier(this, 8));

    public final d_2 lazyFrameLimit = new d_2(new ActivityFlagSupplier(this, 9));

    public final d_2 lazyTestMode = new d_2(new ActivityFlagSupplier(this, 0));

    /**
     * This flag decides whether onFrame, buildSnapshot, shutdownExecutor, stopAccepting and
     * resumeAccepting do any work, and which of the two layouts buildStatusText produces.
     */
    public final d_2 lazyLiveEnabled = new d_2(new ActivityFlagSupplier(this, 1));

    /**
     * Set to 4 in the constructor and shown only as the thread count in the live status line.
     */
    public final int workerThreadCount;

    /**
     * Single-thread executor handed to the ImageAnalysis analyzer. It runs tasks one at a time in
     * submission order, so the cleanup task queued in onDestroy runs after any analyzer work
     * already queued.
     */
    public final ExecutorService analysisExecutor;

    /**
     * Executor for the impact-point tasks submitted by onFrame, built from ObjectFactory(6);
     * shutdownExecutor and awaitExecutorShutdown skip it when lazyExecutor.b() is false.
     */
    public final d_2 lazyExecutor;

    public final d_2 lazyStartFlag;

    /**
     * Guards acceptingFrames, generation, pendingFrame, latestResult, lastResultNanos,
     * lastFrameNanos, detecting, smoothedRate and the frame counters. clearPendingFrame does not
     * lock on its own, and each of its callers here holds this lock when calling it.
     */
    public final Object stateLock;

    /**
     * Guards only the released flag, so that when release is called more than once, only one call
     * runs the teardown.
     */
    public final Object releaseLock;

    /**
     * Resolution requested for both the preview and the analysis use cases in bindUseCases.
     */
    public final Size outputSize;

    /**
     * Provider used by startCameraSafely, bindUseCases and onDestroy; startCameraSafely returns
     * without doing anything while it is null.
     */
    public g_2 cameraController;

    /**
     * Camera from the last bind that succeeded; it is null before any bind and after a failed
     * start, and applyZoom returns early while it is null.
     */
    public b_2 camera;

    /**
     * Copied from the bindUseCases argument on success, so it is true when the first attempt in
     * startCameraSafely (with the crop selector) bound and false after the fallback.
     */
    public boolean useCropStrategy;

    public RatioFrameLayout cameraLayer;

    public RatioFrameLayout resultLayer;

    public PreviewView previewView;

    public PaperRegionOverlayView resultPhotoView;

    public RingOverlayView overlayView;

    public TextView statusView;

    public TextView returnLiveButton;

    public TextView recognizingTextView;

    public ProgressBar recognizingProgress;

    public TextView zoomValueView;

    public ImageButton captureButton;

    public SeekBar zoomBar;

    /**
     * Set only after a bind returns normally, and cleared when the camera start fails.
     */
    public ImageCapture captureUseCase;

    public boolean resultReady;

    /**
     * Cached native Mats reused across frames. cropAndResize writes resizedMat, and yuvToMat
     * writes nv21Mat, rgbaMat and rotatedMat; a returned Mat is overwritten by the next call, and
     * release frees all four and nulls them.
     */
    public Mat resizedMat;

    public Mat rotatedMat;

    public Mat rgbaMat;

    public Mat nv21Mat;

    /**
     * NV21 staging array that yuvToMat reallocates only when the frame size changes; because it
     * starts empty, the first frame always allocates it.
     */
    public byte[] nv21Buffer = new byte[0];

    /**
     * Set once under releaseLock; every release call after the first returns immediately.
     */
    public boolean released;

    /**
     * Cleared by stopAccepting and set again by resumeAccepting; while it is false, onFrame frees
     * each incoming Mat and returns.
     */
    public boolean acceptingFrames = true;

    /**
     * Incremented whenever queued or displayed results must be invalidated. Each AsyncYoloTask is
     * stamped with the value current when onFrame created it, so tasks already in flight keep the
     * older value.
     */
    public long generation;

    /**
     * At most one waiting task. A newer frame replaces it, and the replaced task's Mat is
     * released.
     */
    public AsyncYoloTask pendingFrame;

    /**
     * Latest impact result and the nanoTime stamps used to age it. lastResultNanos marks when the
     * result was stored and lastFrameNanos when its source frame started; zero in either means
     * there is no stamp.
     */
    public AsyncArrowImpactResult latestResult;

    public long lastResultNanos;

    public long lastFrameNanos;

    /**
     * True while a task is handed to lazyExecutor; while it is set, onFrame parks new frames in
     * pendingFrame instead of submitting them.
     */
    public boolean detecting;

    public long startedFrames;

    /**
     * Counters shown in the live status: submitted counts every accepted frame, replaced counts
     * pending frames overwritten by newer ones, and dropped counts cleared pending frames and
     * failed submissions.
     */
    public long submittedFrames;

    public long completedFrames;

    public long replacedFrames;

    public long droppedFrames;

    public double smoothedRate;

    /**
     * Millisecond timings shown through formatMs and formatHz, which print "--" for zero, so each
     * value reads as unknown until it is set.
     */
    public double frameMs;

    public double imageAlgoMs;

    public double pointInferenceMs;

    public double pointTotalMs;

    public double pointModelPeriodMs;

    /**
     * Upper zoom bound used by the label; applyZoom never stores a value below 1.0 here.
     */
    public float maxZoomRatio = 1.0f;

    /**
     * Slider position, used as the linear zoom input in applyZoom and as the label input in
     * updateZoomLabel.
     */
    public float zoomProgress;

    public long frameCounter;

    public NativePaperRegionLiveActivity() {
        this.workerThreadCount = 4;
        // With a single thread, analyzer callbacks and the cleanup task that onDestroy queues
        // never run at the same time.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        this.analysisExecutor = singleThreadExecutor;
        this.lazyExecutor = new d_2(new ObjectFactory(6));
        this.lazyStartFlag = new d_2(new ActivityFlagSupplier(this, 3));
        this.stateLock = new Object();
        this.acceptingFrames = true;
        this.outputSize = TARGET_SIZE;
        this.maxZoomRatio = 1.0f;
        this.nv21Buffer = new byte[0];
        this.releaseLock = new Object();
    }

    public final boolean isLiveEnabled() {
        return (Boolean) lazyLiveEnabled.a();
    }

    public final boolean isTestMode() {
        return (Boolean) lazyTestMode.a();
    }

    public final boolean isFourSidedMode() {
        return (Boolean) lazyFourSidedMode.a();
    }

    public final boolean isShowOverlay() {
        return (Boolean) lazyShowOverlay.a();
    }

    public final boolean isShowDebug() {
        return (Boolean) lazyShowDebug.a();
    }

    public final QuadDetector getPipeline() {
        return (QuadDetector) lazyPipeline.a();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(128);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(-16777216);
        // Both panels use a 1:1 aspect ratio, which matches the square TARGET_SIZE frames.
        RatioFrameLayout cameraPanel = new RatioFrameLayout(this);
        cameraPanel.setBackgroundColor(-16777216);
        cameraPanel.setAspectRatio(1.0f);
        this.cameraLayer = cameraPanel;
        PreviewView preview = new PreviewView(this);
        preview.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        preview.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);
        this.previewView = preview;
        this.overlayView = new RingOverlayView(this, false, true, false);
        RatioFrameLayout resultPanel = new RatioFrameLayout(this);
        resultPanel.setBackgroundColor(-16777216);
        resultPanel.setAspectRatio(1.0f);
        // The result panel, spinner and recognizing label all start hidden, so the camera panel is
        // what shows first.
        resultPanel.setVisibility(8);
        this.resultLayer = resultPanel;
        PaperRegionOverlayView resultPhoto = new PaperRegionOverlayView(this);
        resultPhoto.setBackgroundColor(-16777216);
        this.resultPhotoView = resultPhoto;
        ProgressBar spinner = new ProgressBar(this);
        spinner.setIndeterminate(true);
        spinner.setVisibility(8);
        this.recognizingProgress = spinner;
        TextView recognizingLabel = new TextView(this);
        recognizingLabel.setTextColor(-1);
        recognizingLabel.setBackgroundColor(1711276032);
        recognizingLabel.setTextSize(15.0f);
        recognizingLabel.setTypeface(Typeface.DEFAULT_BOLD);
        recognizingLabel.setGravity(17);
        recognizingLabel.setPadding(18, 10, 18, 10);
        recognizingLabel.setText("正在识别中...");
        recognizingLabel.setVisibility(8);
        this.recognizingTextView = recognizingLabel;
        TextView status = new TextView(this);
        status.setTextColor(-1);
        status.setBackgroundColor(1711276032);
        // Test and four-sided modes get 10sp text with up to 6 lines, the number of lines the live
        // branch of buildStatusText produces. Other modes get 12sp text with 3 lines.
        status.setTextSize((isTestMode() || isFourSidedMode()) ? 10.0f : 12.0f);
        status.setTypeface(Typeface.MONOSPACE);
        status.setPadding(18, 10, 18, 10);
        status.setMaxLines((isTestMode() || isFourSidedMode()) ? 6 : 3);
        status.setEllipsize(null);
        // Test mode takes priority when both flags are set; the four-sided text starts with the
        // lazyModeLabel string.
        status.setText(isTestMode() ? "测试4 / 06区域 + 08三层独立椭圆实时预览" : isFourSidedMode() ? (String) lazyModeLabel.a() + " / 四边独立切线卡尺" : "09纸边识别实时画面");
        this.statusView = status;
        TextView zoomValue = new TextView(this);
        zoomValue.setTextColor(-1);
        zoomValue.setBackgroundColor(1996488704);
        zoomValue.setTextSize(13.0f);
        zoomValue.setTypeface(Typeface.DEFAULT_BOLD);
        zoomValue.setPadding(14, 8, 14, 8);
        zoomValue.setText("变焦 1.0x");
        this.zoomValueView = zoomValue;
        ImageButton captureBtn = new ImageButton(this);
        captureBtn.setImageResource(android.R.drawable.ic_menu_camera);
        captureBtn.setColorFilter(-1);
        captureBtn.setBackgroundColor(1996488704);
        // Each button gets a ResultActionClickListener with its own index: 0 on the capture
        // button, 1 on the return button and 2 on the close button.
        captureBtn.setOnClickListener(new ResultActionClickListener(this, 0));
        this.captureButton = captureBtn;
        TextView returnLive = new TextView(this);
        returnLive.setTextColor(-1);
        returnLive.setBackgroundColor(-1441720281);
        returnLive.setTextSize(14.0f);
        returnLive.setTypeface(Typeface.DEFAULT_BOLD);
        returnLive.setGravity(17);
        returnLive.setPadding(22, 12, 22, 12);
        returnLive.setText("返回实时");
        returnLive.setVisibility(8);
        returnLive.setOnClickListener(new ResultActionClickListener(this, 1));
        this.returnLiveButton = returnLive;
        SeekBar zoomSeek = new SeekBar(this);
        // The slider runs from 0 to 100 and starts at 0, which matches the initial 1.0x label;
        // ProgressSeekListener receives its changes.
        zoomSeek.setMax(100);
        zoomSeek.setProgress(0x0);
        Drawable progressDrawable = zoomSeek.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setTint(-1);
        }
        Drawable thumb = zoomSeek.getThumb();
        if (thumb != null) {
            thumb.setTint(-1);
        }
        zoomSeek.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        this.zoomBar = zoomSeek;
        ImageButton backBtn = new ImageButton(this);
        backBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        backBtn.setColorFilter(-1);
        backBtn.setBackgroundColor(1426063360);
        backBtn.setOnClickListener(new ResultActionClickListener(this, 2));
        // From here the views are attached to their parents; each Kotlin null check throws only if
        // one of the fields assigned above were unset.
        RatioFrameLayout cameraLayer = this.cameraLayer;
        if (cameraLayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraLayer");
            throw null;
        }
        PreviewView previewSurface = this.previewView;
        if (previewSurface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        // The preview is added before the overlay, so the FrameLayout draws the overlay on top of
        // the camera image.
        cameraLayer.addView(previewSurface, new FrameLayout.LayoutParams(-1, -1));
        RatioFrameLayout cameraLayer2 = this.cameraLayer;
        if (cameraLayer2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraLayer");
            throw null;
        }
        RingOverlayView overlayView = this.overlayView;
        if (overlayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("overlayView");
            throw null;
        }
        cameraLayer2.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
        RatioFrameLayout resultLayer = this.resultLayer;
        if (resultLayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resultLayer");
            throw null;
        }
        PaperRegionOverlayView paperRegionOverlayView = this.resultPhotoView;
        if (paperRegionOverlayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resultPhotoView");
            throw null;
        }
        resultLayer.addView(paperRegionOverlayView, new FrameLayout.LayoutParams(-1, -1));
        RatioFrameLayout resultLayer2 = this.resultLayer;
        if (resultLayer2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resultLayer");
            throw null;
        }
        ProgressBar progressBar = this.recognizingProgress;
        if (progressBar != null) {
            // The spinner is 72 by 72 pixels; the label added next gets a top margin of 118 to sit
            // apart from it.
            resultLayer2.addView(progressBar, new FrameLayout.LayoutParams(72, 72, 17));
            RatioFrameLayout resultLayer3 = this.resultLayer;
            if (resultLayer3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("resultLayer");
                throw null;
            }
            TextView textView = this.recognizingTextView;
            if (textView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 17);
                params.topMargin = 118;
                resultLayer3.addView(textView, params);
                RatioFrameLayout ratioFrameLayout = this.cameraLayer;
                if (ratioFrameLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraLayer");
                    throw null;
                }
                // Both panels go into root with the same full-size layout, so their visibility
                // decides which one shows; when visible, the result panel covers the camera panel
                // because it is added later.
                root.addView(ratioFrameLayout, new FrameLayout.LayoutParams(-1, -1, 17));
                RatioFrameLayout ratioFrameLayout2 = this.resultLayer;
                if (ratioFrameLayout2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("resultLayer");
                    throw null;
                }
                root.addView(ratioFrameLayout2, new FrameLayout.LayoutParams(-1, -1, 17));
                TextView textView2 = this.statusView;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusView");
                    throw null;
                }
                // The right margin of 82 leaves room for the 52-pixel close button and its
                // 18-pixel margin at the top right.
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(-1, -2, 8388659);
                params2.leftMargin = 18;
                params2.rightMargin = 82;
                params2.topMargin = 18;
                root.addView(textView2, params2);
                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(52, 52, 8388661);
                closeParams.rightMargin = 18;
                closeParams.topMargin = 18;
                root.addView(backBtn, closeParams);
                ImageButton imageButton = this.captureButton;
                if (imageButton != null) {
                    FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(62, 62, 8388693);
                    params3.rightMargin = 24;
                    params3.bottomMargin = 104;
                    root.addView(imageButton, params3);
                    TextView textView3 = this.returnLiveButton;
                    if (textView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("returnLiveButton");
                        throw null;
                    }
                    FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(-2, -2, 81);
                    params4.bottomMargin = 40;
                    root.addView(textView3, params4);
                    TextView textView4 = this.zoomValueView;
                    if (textView4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("zoomValueView");
                        throw null;
                    }
                    FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(-2, -2, 81);
                    params5.bottomMargin = 84;
                    root.addView(textView4, params5);
                    SeekBar seekBar = this.zoomBar;
                    if (seekBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("zoomBar");
                        throw null;
                    }
                    FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(-1, -2, 81);
                    params6.leftMargin = 34;
                    params6.rightMargin = 34;
                    params6.bottomMargin = 38;
                    root.addView(seekBar, params6);
                    setContentView(root);
                    Window window = getWindow();
                    PoseUtils.applyWindowInsets(window, root);
                    // If building the detector or initialising the engine throws, the message is
                    // shown, or the exception class name when there is no message, and the method
                    // returns before any camera permission check.
                    try {
                        // builds the lazily created detector before the engine setup
                        getPipeline();
                        VisionEngine.initialize();
                    } catch (Throwable th) {
                        TextView textView5 = this.statusView;
                        if (textView5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("statusView");
                            throw null;
                        }
                        String message = th.getMessage();
                        if (message == null) {
                            message = th.getClass().getSimpleName();
                        }
                        textView5.setText("图像算法初始化失败：".concat(message));
                        return;
                    }
                    // A result of 0 from checkSelfPermission means the permission is granted.
                    // Otherwise the permission is requested with code 7401, the code that
                    // onRequestPermissionsResult checks for.
                    if (checkSelfPermission("android.permission.CAMERA") == 0x0) {
                        startCamera();
                        return;
                    }
                    requestPermissions(new String[]{"android.permission.CAMERA"}, 7401);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("captureButton");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("recognizingTextView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("recognizingProgress");
        throw null;
    }

    @Override
    public final void onDestroy() {
        ExecutorService executorService = this.analysisExecutor;
        // The provider's d() is called here when a provider is set; bindUseCases makes the same
        // call before each bind.
        g_2 cameraProvider = this.cameraController;
        if (cameraProvider != null) {
            cameraProvider.d();
        }
        RingOverlayView ringOverlayView = this.overlayView;
        if (ringOverlayView != null) {
            ringOverlayView.resetState();
        }
        // In live mode this stops frame intake before the cleanup task is queued, so onFrame
        // already rejects frames by the time that task runs.
        shutdownExecutor();
        // The task is queued on the single analysis thread and runs after analyzer callbacks
        // already queued there. If the executor refuses it, release runs right here on the calling
        // thread instead.
        try {
            executorService.execute(new PaperRegionTask(this, 0x0));
        } catch (Throwable th) {
            release();
        }
        // shutdown still lets the queued cleanup task finish, but accepts no new tasks.
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, an empty result array (a cancelled request) or a denied first
        // entry shows the denial text; only a grant for code 7401 starts the camera.
        if (requestCode != 7401 || grantResults.length == 0 || grantResults[0] != 0) {
            TextView textView = this.statusView;
            if (textView != null) {
                textView.setText("未授予相机权限");
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
        }
        startCamera();
    }

    public final void startCamera() {
        TextView textView = this.statusView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusView");
            throw null;
        }
        // Shows an opening message, then requests the provider future and registers an m1_2
        // callback (index 14) on it, with g0.o.n(this) as the executor. This method itself binds
        // no use case.
        textView.setText(isTestMode() ? "正在打开测试4相机" : isFourSidedMode() ? "正在打开" + (String) lazyModeLabel.a() + "相机" : "正在打开内5环相机");
        g_2 sharedProvider = g_2.b;
        i0.d_2 providerFuture = y.d_2.u(this);
        providerFuture.a(new m1_2(14, this, providerFuture), g0.o.n(this));
    }

    public final void startCameraSafely() {
        g_2 cameraProvider = this.cameraController;
        if (cameraProvider == null) {
            return;
        }
        try {
            // The first attempt binds with the crop resolution selector, and if it throws, a
            // second bind runs without the selector. Only a failure of that second bind reaches
            // the outer catch.
            try {
                bindUseCases(cameraProvider, true);
            } catch (Throwable th) {
                bindUseCases(cameraProvider, false);
            }
            // Zoom is applied and labelled only after a bind succeeds, because applyZoom needs the
            // bound camera.
            applyZoom();
            updateZoomLabel();
            TextView textView = this.statusView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
            textView.setText(isTestMode() ? "测试4实时识别" : isFourSidedMode() ? (String) lazyModeLabel.a() + " / 四边独立切线实时识别" : "内5环实时识别");
        } catch (Throwable e) {
            // Clearing both fields turns applyZoom into a no-op and leaves no capture use case in
            // place after the failed start.
            this.captureUseCase = null;
            this.camera = null;
            TextView textView2 = this.statusView;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusView");
                throw null;
            }
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            textView2.setText("相机启动失败：".concat(message));
        }
    }

    public final void bindUseCases(g_2 cameraProvider, boolean useCropStrategy) {
        Integer zero = 0;
        PreviewView previewSurface = this.previewView;
        if (previewSurface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        Display display = previewSurface.getDisplay();
        // When the preview is not attached to a display yet, rotation 0 is used.
        int rotation = display != null ? display.getRotation() : 0x0;
        // The j0_2 index selects which use case is built, as the return types show: 3 builds the
        // Preview, 1 the ImageAnalysis and 2 the ImageCapture.
        j0_2 previewBuilder = new j0_2(0x3);
        e0.g_2 targetResolution = e0.m1_2.m;
        w1_2 previewOptions = previewBuilder.b;
        Size outputSize = this.outputSize;
        // Preview and analysis both request outputSize, so the frames they deliver target the
        // square TARGET_SIZE.
        previewOptions.z(targetResolution, outputSize);
        previewBuilder.g(rotation);
        Preview preview = previewBuilder.e();
        PreviewView previewSurface2 = this.previewView;
        if (previewSurface2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        preview.setSurfaceProvider(previewSurface2.getSurfaceProvider());
        j0_2 imageAnalysisBuilder = new j0_2(0x1);
        w1_2 analysisOptions = imageAnalysisBuilder.b;
        analysisOptions.z(targetResolution, outputSize);
        imageAnalysisBuilder.f(rotation);
        analysisOptions.z(e0.j1_2.M, zero);
        ImageAnalysis buildAnalysis = imageAnalysisBuilder.c();
        // Frames are delivered on analysisExecutor to an i0_2 analyzer with index 3.
        buildAnalysis.setAnalyzer(this.analysisExecutor, new i0_2(0x3, this));
        j0_2 captureBuilder = new j0_2(0x2);
        w1_2 captureOptions = captureBuilder.b;
        captureOptions.z(e0.k1_2.M, zero);
        captureOptions.z(e0.m1_2.j, rotation);
        a.a_2.g(100, 1, 100, "jpegQuality");
        captureOptions.z(e0.k1_2.U, 100);
        captureOptions.z(f3_2.B, Boolean.FALSE);
        // Only when useCropStrategy is true does the capture use case get a resolution selector
        // with SizeFilter; the fallback bind leaves capture without one.
        if (useCropStrategy) {
            r0.d_2 aspectRatioStrategy = r0.d_2.c;
            SizeFilter filter = new SizeFilter();
            r0.c_2 resolutionSelector = new r0.c_2(r0.a_2.c, aspectRatioStrategy, filter, 0x1);
            captureOptions.z(e0.m1_2.q, resolutionSelector);
        }
        ImageCapture captureUseCase = captureBuilder.d();
        // The provider's d() runs before each bind attempt. camera, captureUseCase and
        // useCropStrategy change only when binding returns normally.
        try {
            cameraProvider.d();
            s_2 selector = s_2.c;
            this.camera = cameraProvider.a(this, selector, preview, buildAnalysis, captureUseCase);
            this.captureUseCase = captureUseCase;
            this.useCropStrategy = useCropStrategy;
        } catch (Throwable th) {
            buildAnalysis.clearAnalyzer();
            throw th;
        }
    }

    /**
     * Takes ownership of rgba: every path either releases it or passes it to an AsyncYoloTask as
     * its modelInput, which is released later if the task is replaced, cleared or fails to submit.
     */
    public final void onFrame(long timestampNanos, Mat rgba) {
        if (!isLiveEnabled()) {
            rgba.release();
            return;
        }
        AsyncYoloTask asyncYoloTask;
        synchronized (stateLock) {
            if (!acceptingFrames) {
                rgba.release();
                return;
            }
            submittedFrames += 0x1;
            AsyncYoloTask task = new AsyncYoloTask(generation, rgba, timestampNanos);
            // Example: if frames B and C arrive while frame A is still running, only C stays
            // pending; B's Mat is released and replacedFrames grows by one.
            if (detecting) {
                AsyncYoloTask asyncYoloTask2 = pendingFrame;
                if (asyncYoloTask2 != null) {
                    asyncYoloTask2.modelInput.release();
                    replacedFrames += 0x1;
                }
                pendingFrame = task;
                // Setting task to null makes the code after the lock skip submission for a frame
                // that was only parked.
                task = null;
            } else {
                detecting = true;
            }
            asyncYoloTask = task;
            Unit unit = Unit.INSTANCE;
        }
        // Submission happens after stateLock is released, so the lock is not held while work is
        // handed to the executor.
        if (asyncYoloTask != null) {
            try {
                ((ExecutorService) lazyExecutor.a()).execute(new m1_2(15, this, asyncYoloTask));
                return;
            } catch (Throwable th) {
                asyncYoloTask.modelInput.release();
                synchronized (stateLock) {
                    detecting = false;
                    droppedFrames += 0x1;
                    String message = th.getMessage();
                    if (message == null) {
                        message = th.getClass().getSimpleName();
                    }
                    latestResult = new AsyncArrowImpactResult(new float[0], new float[0], 0L, 0L, "落点识别线程失败：".concat(message));
                    lastResultNanos = System.nanoTime();
                    lastFrameNanos = asyncYoloTask.sourceFrameStartedNs;
                    Unit unit = Unit.INSTANCE;
                }
            }
        }
    }

    /**
     * Returns a copy of the queue and result state taken under stateLock. In live mode with
     * includeResult false, it first invalidates that state: generation moves on, the displayed
     * result is dropped, and any pending frame is freed and counted as dropped.
     */
    public final AsyncYoloSnapshot buildSnapshot(boolean includeResult) {
        if (!includeResult && isLiveEnabled()) {
            synchronized (stateLock) {
                generation += 0x1;
                latestResult = null;
                lastResultNanos = 0x0;
                lastFrameNanos = 0x0;
                clearPendingFrame();
                Unit unit = Unit.INSTANCE;
            }
        }
        long now = System.nanoTime();
        synchronized (stateLock) {
            Long resultAgeMs = null;
            Long endToEndAgeMs = null;
            // Ages are whole milliseconds, clamped at 0 if the clock reads earlier than the stamp;
            // for example, a result stamped 750,000,000 ns ago gives 750.
            if (lastResultNanos > 0x0) {
                long it = now - lastResultNanos;
                resultAgeMs = (it < 0 ? 0 : it) / 1000000;
            }
            // When the result is older than 1200 ms, both ages are cleared together with the
            // stored result and its stamps, so later snapshots report no ages until a new result
            // arrives.
            if (lastFrameNanos > 0) {
                long it2 = now - lastFrameNanos;
                endToEndAgeMs = (it2 < 0 ? 0 : it2) / 1000000;
            }
            // results older than 1.2 s are dropped
            if (resultAgeMs != null && resultAgeMs.longValue() > 1200L) {
                latestResult = null;
                lastResultNanos = 0x0;
                lastFrameNanos = 0x0;
                resultAgeMs = null;
                endToEndAgeMs = null;
            }
            return new AsyncYoloSnapshot(latestResult, resultAgeMs, endToEndAgeMs, smoothedRate, submittedFrames,
                    completedFrames, replacedFrames, droppedFrames, detecting, pendingFrame != null);
        }
    }

    /**
     * Frees the pending Mat and counts it as dropped; when no frame is waiting, it only sets the
     * field to null.
     */
    public final void clearPendingFrame() {
        AsyncYoloTask asyncYoloTask = pendingFrame;
        if (asyncYoloTask != null) {
            asyncYoloTask.modelInput.release();
            droppedFrames += 0x1;
        }
        pendingFrame = null;
    }

    /**
     * Builds a multi-line status: a stage line from the frame's quad result, plus either five
     * timing and queue lines from an AsyncYoloSnapshot in live mode or three lines from the
     * synchronous timing fields in non-live mode.
     */
    public final String buildStatusText(PaperRegionFrame frame, AsyncYoloSnapshot snapshot) {
        String reason = frame.quadRejectionReason;
        float[] points = frame.impactPoints;
        boolean located = frame.hasQuad;
        String stage;
        if (reason != null) {
            // The value returned by y9.g_2.e0 for reason and ':' is compared with the known
            // rejection codes. The target_containment_below_ prefix matches any suffix, and an
            // unknown code keeps the raw reason in the message.
            String code = y9.g_2.e0(reason, ':');
            if (code.equals("minimum_interior_angle")) {
                reason = "最小内角不大于65度";
            } else if (code.equals("missing_edge_candidate")) {
                reason = "缺少纸边候选";
            } else if (code.equals("adjacent_angle_conflict")) {
                reason = "相邻边角度冲突";
            } else if (code.equals("missing_fitted_line")) {
                reason = "缺少拟合线";
            } else if (code.equals("line_intersection_failed")) {
                reason = "拟合线交点计算失败";
            } else if (code.startsWith("target_containment_below_")) {
                reason = "三色目标包含率偏低（仅供诊断，不阻止识别）";
            } else if (code.equals("non_convex_quad")) {
                reason = "四边形不是凸四边形";
            } else if (code.equals("invalid_interior_angle")) {
                reason = "四边形内角无效";
            }
            stage = "四边形无效：".concat(reason);
        } else if (located && y9.g_2.T(frame.status, "椭圆估算兜底")) {
            stage = "椭圆估算兜底（水平/垂直），非真实纸边";
        } else if (located) {
            stage = "靶纸已定位";
        } else {
            stage = "正在寻找靶纸";
        }
        String stateError = frame.impactError;
        String str2;
        // Any impact error is appended to the stage line; with no error, an empty string is
        // appended instead.
        if (stateError != null) {
            str2 = " | 落点识别错误 ".concat(stateError);
        } else {
            str2 = null;
        }
        if (str2 == null) {
            str2 = "";
        }
        if (isLiveEnabled()) {
            // When no snapshot is passed, one is built with includeResult equal to located, so a
            // frame with no quad resets the live result state through buildSnapshot.
            AsyncYoloSnapshot s = snapshot == null ? buildSnapshot(located) : snapshot;
            AsyncArrowImpactResult pointResult = s.result;
            String pointStr = pointResult == null ? "落点模型等待结果" : "落点推理 " + pointResult.inferenceMs + "ms / 总计 " + pointResult.totalMs + "ms";
            Long resultAge = s.resultAgeMs;
            String resultAgeText = resultAge != null ? resultAge.longValue() + "ms" : "--";
            Long inputAge = s.endToEndAgeMs;
            String inputAgeText = inputAge != null ? inputAge.longValue() + "ms" : "--";
            // formatHz turns each millisecond value into a rate; for example, 25 ms prints as 40.0
            // Hz.
            String imageLatencyStr = "异步最新帧·" + workerThreadCount + "线程 | 图像算法 " + formatMs(imageAlgoMs) + "ms · " + formatHz(imageAlgoMs) + "Hz";
            String frameLatencyStr = "整帧 " + formatMs(frameMs) + "ms · " + formatHz(frameMs) + "Hz";
            String completionStr = pointStr + " · 完成 " + formatHz(s.completionPeriodEmaMs) + "Hz";
            String delayStr = "延迟 完成后 " + resultAgeText + " / 输入至显示 " + inputAgeText;
            String taskStr = "任务 提交 " + s.submitted + " / 完成 " + s.completed + " / 替换 " + s.replaced + " / 丢弃 " + s.dropped;
            // The point count is the array length halved, so 8 floats count as 4 points and an odd
            // length rounds down.
            int pointCount = points.length / 2;
            String runningLabel = s.running ? "是" : "否";
            String pendingLabel = s.pending ? "是" : "否";
            String[] lines = new String[6];
            lines[0] = imageLatencyStr;
            lines[1] = frameLatencyStr;
            lines[2] = completionStr;
            lines[3] = delayStr;
            lines[4] = taskStr;
            lines[5] = stage + " · 落点 " + pointCount + " · 运行 " + runningLabel + " / 待处理 " + pendingLabel + str2;
            // The six lines are passed to i_2.Y with a newline separator.
            return i_2.Y(j_2.M(lines), "\n", null, null, null, 62);
        }
        // Non-live mode gives four lines built from frameMs, imageAlgoMs, pointInferenceMs,
        // pointTotalMs and pointModelPeriodMs, with the stage line last.
        String[] lines = new String[4];
        StringBuilder sb4 = new StringBuilder();
        sb4.append("\u540c\u6b65\u4e32\u884c | \u6574\u5e27 ").append(formatMs(frameMs)).append("ms \u00b7 ").append(formatHz(frameMs)).append("Hz");
        String frameInfoText = sb4.toString();
        StringBuilder sb5 = new StringBuilder();
        sb5.append("\u56fe\u50cf\u7b97\u6cd5\u7ea6").append(formatMs(imageAlgoMs)).append("ms | ").append("\u843d\u70b9\u6a21\u578b4\u7ebf\u7a0b\u63a8\u7406 ").append(formatMs(pointInferenceMs)).append("ms / \u603b ").append(formatMs(pointTotalMs)).append("ms");
        String pointInferenceText = sb5.toString();
        StringBuilder sb6 = new StringBuilder();
        sb6.append("\u843d\u70b9\u6a21\u578b\u5b8c\u6210 ").append(formatHz(pointModelPeriodMs)).append("Hz \u00b7 \u843d\u70b9 ").append(points.length / 2);
        String pointCountText = sb6.toString();
        lines[0x0] = frameInfoText;
        lines[0x1] = pointInferenceText;
        lines[0x2] = pointCountText;
        lines[0x3] = stage.concat(str2);
        return i_2.Y(j_2.M(lines), "\n", null, null, null, 62);
    }

    /**
     * Returns the input itself when it is already 1080x1080; otherwise it takes the largest
     * centred square and copies or resizes it into the cached resizedMat. For example, 1920x1080
     * gives a 1080 crop at x 420, y 0, which is copied, while 1280x720 gives a 720 crop at x 280,
     * which is scaled up. The cached result is overwritten by the next call and freed by release.
     */
    public final Mat cropAndResize(Mat original) {
        if (original.cols() == TARGET_SIZE.getWidth() && original.rows() == TARGET_SIZE.getHeight()) {
            return original;
        }
        int crop = Math.min(original.cols(), original.rows());
        int x = (original.cols() - crop) / 0x2;
        int y = (original.rows() - crop) / 0x2;
        Rect roi = new Rect(x, y, crop, crop);
        // submat shares pixel data with original, so the finally block frees only this header,
        // after the data has been copied into resized.
        Mat squareRoi = original.submat(roi);
        Mat resized = resizedMat;
        if (resized == null) {
            resized = new Mat();
            resizedMat = resized;
        }
        try {
            // A square whose side already equals the target width is copied without interpolation.
            if (crop == TARGET_SIZE.getWidth()) {
                squareRoi.copyTo(resized);
            } else {
                Imgproc.resize(squareRoi, resized, new org.opencv.core.Size(TARGET_SIZE.getWidth(), TARGET_SIZE.getHeight()), 0.0, 0.0, 3);
            }
        } finally {
            squareRoi.release();
        }
        return resized;
    }

    /**
     * Packs the frame's three planes into an NV21 byte array and wraps it as a one-channel Mat of
     * height plus height/2 rows. The Mat is converted with cvtColor into rgbaMat and then rotated
     * according to the frame's rotation value. Example for 640x480: 307,200 luma bytes plus
     * 320*240*2 = 153,600 chroma bytes make 460,800 bytes in a 720-row Mat. The returned Mats are
     * cached fields, reused on the next call.
     */
    public final Mat yuvToMat(u1_2 frame) {
        f1_2 planes = frame.p;
        int width = frame.u;
        int height = frame.v;
        int uvIndex = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int size = chromaWidth * chromaHeight * 2 + uvIndex;
        // The staging array is reallocated only when the needed size changes, so a stream of
        // same-sized frames reuses it.
        if (nv21Buffer.length != size) {
            nv21Buffer = new byte[size];
        }
        byte[] buffer = nv21Buffer;
        e1_2[] planeArray = planes.a();
        e1_2 yPlane = planeArray[0];
        e1_2 uPlane = planes.a()[1];
        e1_2 vPlane = planes.a()[2];
        int outputIndex = 0;
        for (int row = 0; row < height; row++) {
            // Each luma byte is read at b() times the column plus a() times the row, and each row
            // writes exactly width bytes into the buffer, with no padding.
            int rowStart = yPlane.a() * row;
            for (int col = 0; col < width; col++) {
                buffer[outputIndex] = yPlane.c().get(yPlane.b() * col + rowStart);
                outputIndex++;
            }
        }
        // chroma is packed as interleaved V/U pairs (NV21)
        for (int row = 0; row < chromaHeight; row++) {
            int uRowStart = uPlane.a() * row;
            int vRowStart = vPlane.a() * row;
            // uvIndex starts right after the luma bytes; each pass writes the V byte at uvIndex
            // and the U byte at uvIndex + 1, then advances by 2.
            for (int col = 0; col < chromaWidth; col++) {
                int next = uvIndex + 1;
                buffer[uvIndex] = vPlane.c().get(vPlane.b() * col + vRowStart);
                uvIndex += 2;
                buffer[next] = uPlane.c().get(uPlane.b() * col + uRowStart);
            }
        }
        Mat input = nv21Mat;
        if (input == null) {
            input = new Mat();
            this.nv21Mat = input;
        }
        Mat output = rgbaMat;
        if (output == null) {
            output = new Mat();
            this.rgbaMat = output;
        }
        // create keeps the existing allocation when the size and type already match, and put then
        // copies the whole buffer starting at row 0.
        input.create(height / 2 + height, width, CvType.CV_8UC1);
        input.put(0, 0, buffer);
        Imgproc.cvtColor(input, output, 93);
        // An empty conversion result goes to CollectionFactory.throwIllegalState with a message.
        if (!output.empty()) {
            int rotation = frame.s.a();
            // Only the values 90, 180 and 270 produce a rotated copy in rotatedMat; 0 or any other
            // value returns the unrotated output.
            if (rotation != 0) {
                Mat rotatedOutput = rotatedMat;
                if (rotatedOutput == null) {
                    rotatedOutput = new Mat();
                    this.rotatedMat = rotatedOutput;
                }
                if (rotation == 90) {
                    Core.rotate(output, rotatedOutput, 0);
                    return rotatedOutput;
                }
                if (rotation == 180) {
                    Core.rotate(output, rotatedOutput, 1);
                    return rotatedOutput;
                }
                if (rotation == 270) {
                    Core.rotate(output, rotatedOutput, 2);
                    return rotatedOutput;
                }
            }
            return output;
        }
        CollectionFactory.throwIllegalState("\u65e0\u6cd5\u8f6c\u6362\u76f8\u673a\u753b\u9762\u989c\u8272\u683c\u5f0f");
        return null;
    }

    /**
     * The label shows 1 plus the a.a_2.m result for zoomProgress (with bounds 0 and 1) multiplied
     * by the zoom range; with maxZoomRatio 5 and a result of 0.5, that is 0.5*4+1 = 3.0x. The
     * method returns early if the label does not exist yet.
     */
    public final void updateZoomLabel() {
        if (zoomValueView == null) {
            return;
        }
        float range = maxZoomRatio - 1.0f;
        float ratio = a.a_2.m(zoomProgress, 0.0f, 1.0f) * range + 1.0f;
        TextView textView = this.zoomValueView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("zoomValueView");
            throw null;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale is.
        textView.setText("变焦 " + String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(ratio)}, 1)) + "x");
    }

    /**
     * Refreshes maxZoomRatio from the camera's zoom state when a value is present, flooring it at
     * 1 so the label range is never negative. It then passes the bounded slider value to the
     * control's e call as a linear zoom.
     */
    public final void applyZoom() {
        b_2 camera = this.camera;
        if (camera == null) {
            return;
        }
        e2_2 it = (e2_2) ((e0.c_2) camera.b()).b.w().d();
        if (it != null) {
            float ratio = it.a();
            // Example: a reported ratio of 0.8 becomes 1.0, which gives a range of 0 and a label
            // fixed at 1.0x.
            maxZoomRatio = ratio < 1.0f ? 1.0f : ratio;
        }
        e0_2 control = camera.a();
        float linearZoom = a.a_2.m(zoomProgress, 0.0f, 1.0f);
        ((e0.b_2) control).e(linearZoom);
    }

    /**
     * In live mode, stops intake first. Then, only if lazyExecutor.b() is true, it queues
     * PaperRegionTask index 1 on that executor and shuts it down; a rejected submission is
     * ignored, so shutdown still runs.
     */
    public final void shutdownExecutor() {
        if (!isLiveEnabled()) {
            return;
        }
        stopAccepting();
        if (!this.lazyExecutor.b()) {
            return;
        }
        try {
            ((ExecutorService) lazyExecutor.a()).execute(new PaperRegionTask(this, 0x1));
        } catch (Throwable ignored) {
        }
        ((ExecutorService) lazyExecutor.a()).shutdown();
    }

    /**
     * Blocks until lazyExecutor terminates, polling every 250 ms, and returns at once when
     * lazyExecutor.b() is false. There is no timeout, so it waits for as long as any running task
     * takes.
     */
    public final void awaitExecutorShutdown() {
        TimeUnit millis = TimeUnit.MILLISECONDS;
        d_2 executorLazy = this.lazyExecutor;
        if (!executorLazy.b()) {
            return;
        }
        try {
            while (!((ExecutorService) executorLazy.a()).awaitTermination(250L, millis)) {
            }
        } catch (InterruptedException e) {
            // keep waiting until the executor stops, then restore the interrupt flag
            while (true) {
                try {
                    while (!((ExecutorService) executorLazy.a()).awaitTermination(250L, millis)) {
                    }
                } catch (InterruptedException again) {
                    continue;
                }
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Frees native resources at most once: the check-and-set on released under releaseLock lets
     * only the first caller through, on whichever thread it runs. Each cached Mat is released and
     * its field set to null, and nv21Buffer goes back to empty, so a later yuvToMat or
     * cropAndResize call would allocate fresh ones.
     */
    public final void release() {
        synchronized (releaseLock) {
            if (released) {
                return;
            }
            released = true;
            Unit unit = Unit.INSTANCE;
        }
        getPipeline().release();
        Mat croppedMat = this.resizedMat;
        if (croppedMat != null) {
            croppedMat.release();
        }
        this.resizedMat = null;
        Mat rotated = this.rotatedMat;
        if (rotated != null) {
            rotated.release();
        }
        this.rotatedMat = null;
        Mat rgbaMat2 = this.rgbaMat;
        if (rgbaMat2 != null) {
            rgbaMat2.release();
        }
        this.rgbaMat = null;
        Mat nv21Mat = this.nv21Mat;
        if (nv21Mat != null) {
            nv21Mat.release();
        }
        this.nv21Mat = null;
        this.nv21Buffer = new byte[0];
    }

    /**
     * In live mode, closes intake and invalidates state under stateLock. Frames are refused,
     * generation moves on, the displayed result and its stamps are cleared, and any pending frame
     * is freed and counted as dropped; a task already running keeps its older generation value.
     */
    public final void stopAccepting() {
        if (!isLiveEnabled()) {
            return;
        }
        synchronized (stateLock) {
            acceptingFrames = false;
            generation += 0x1;
            latestResult = null;
            lastResultNanos = 0x0;
            lastFrameNanos = 0x0;
            clearPendingFrame();
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Reopens intake with a new generation and clears the result and its stamps; unlike
     * stopAccepting, it does not touch pendingFrame.
     */
    public final void resumeAccepting() {
        if (!isLiveEnabled()) {
            return;
        }
        synchronized (stateLock) {
            generation += 0x1;
            acceptingFrames = true;
            latestResult = null;
            lastResultNanos = 0x0;
            lastFrameNanos = 0x0;
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Enables or disables the capture button and zoom slider together, and when disabled dims them
     * and the zoom label to 0.45 alpha.
     */
    public final void setControlsEnabled(boolean enabled) {
        ImageButton imageButton = this.captureButton;
        if (imageButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captureButton");
            throw null;
        }
        imageButton.setEnabled(enabled);
        SeekBar seekBar = this.zoomBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("zoomBar");
            throw null;
        }
        seekBar.setEnabled(enabled);
        ImageButton imageButton2 = this.captureButton;
        if (imageButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captureButton");
            throw null;
        }
        imageButton2.setAlpha(enabled ? 1.0f : 0.45f);
        SeekBar seekBar2 = this.zoomBar;
        if (seekBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("zoomBar");
            throw null;
        }
        seekBar2.setAlpha(enabled ? 1.0f : 0.45f);
        TextView textView = this.zoomValueView;
        if (textView != null) {
            textView.setAlpha(enabled ? 1.0f : 0.45f);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("zoomValueView");
            throw null;
        }
    }

    /**
     * Prints one decimal with Locale.US; zero, negative, NaN or infinite values give "--". For
     * example, 12.345 gives "12.3".
     */
    public static String formatMs(double d) {
        if (d > 0.0d && !Double.isNaN(d) && !Double.isInfinite(d)) {
            return String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 0x1));
        }
        return "--";
    }

    /**
     * Converts a period in milliseconds to a rate of 1000 divided by the period, printed with one
     * decimal, so 40 ms prints as 25.0. Zero, negative, NaN or infinite periods give "--" instead
     * of dividing.
     */
    public static String formatHz(double d) {
        if (!(d > 0.0d) || Double.isNaN(d) || Double.isInfinite(d)) {
            return "--";
        }
        return String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(1000.0d / d)}, 0x1));
    }

    /**
     * Exponential moving average that gives the new value a weight of 0.2; for example, previous
     * 40 and current 50 give 42. A NaN, infinite or negative current keeps previous, and a
     * previous of 0 or less is replaced outright, which seeds the average from the first valid
     * value.
     */
    public static double smoothValue(double previous, double current) {
        if (Double.isNaN(current) || Double.isInfinite(current) || current < 0.0d) {
            return previous;
        }
        if (previous <= 0.0d) {
            return current;
        }
        return (current * 0.2d) + (previous * 0.8d);
    }
}
