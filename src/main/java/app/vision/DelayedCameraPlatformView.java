/*
 * Shows the camera feed in a Flutter platform view and answers state queries over a channel built
 * from the view id. The constructor builds a black, full-size ImageView inside a FrameLayout,
 * registers as the channel handler and requests camera permission. bindCamera then attaches an
 * analysis stream whose callbacks run on one background thread. Bitmaps reach the screen through a
 * single lock-guarded slot that offerBitmap fills and presentLatestFrame drains, and dispose
 * releases the camera, bitmaps and thread once.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.SystemClock;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import analysis.AnalysisBuilder;
import app.datastore.StoreCallback;
import capture.CameraFrame;
import capture.FrameAnalysis;
import capture.FrameAnalyzer;
import capture.FramePlane;
import capture.LensSelector;
import channel.EventSink;
import channel.EventStreamHandler;
import channel.Messenger;
import channel.MethodResult;
import errors.Failures;
import com.welbedor.app.MainActivity;
import common.ResultCallback;
import compat.ThreadChecker;
import io.flutter.plugin.platform.PlatformView;
import collections.MapBuilder;
import options.AnalysisOptions;
import options.MutableOptions;
import options.OutputOptions;
import provider.CameraBinder;
import recording.CodecStateMapper;
import tuples.KeyValue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DelayedCameraPlatformView implements PlatformView, EventStreamHandler {
    /**
     * If frames arrive at this requested size, yuvToJpeg handles 480*360 = 172800 luma bytes per
     * frame.
     */
    public static final Size PREVIEW_SIZE = new Size(480, 360);
    public static final BitmapFactory.Options DECODE_OPTIONS;

    public final int delaySeconds;
    public final boolean useFrontCamera;
    public final String sessionKey;
    public final EventSink channelHandle;
    public final Executor mainExecutor;
    public final MainActivity activity;
    public final ExecutorService analysisExecutor;
    public final MainActivity hostActivity;
    public final FrameLayout rootLayout;
    public final ArrayDeque frameQueue;
    public final ImageView imageView;
    public final long delayNs;
    /**
     * Monitor for latestBitmap and hasPendingFrame; offerBitmap, presentLatestFrame and dispose
     * touch those two only while holding it.
     */
    public final Object lock;

    /**
     * Volatile so that a close made on one thread is seen by checks on another; only dispose sets
     * it, and only to true.
     */
    public volatile boolean closed;
    /**
     * True from the moment offerBitmap posts a task until presentLatestFrame finds the slot empty;
     * while it is true, further offers do not post again.
     */
    public boolean hasPendingFrame;
    public CameraBinder cameraProvider;
    public FrameAnalysis boundCamera;
    public boolean isBound;
    public long startedFrameCount;
    public long pendingFrameCount;
    public long cameraFramesSeen;
    public long sampledFrames;
    public long skippedInputFrames;
    public long collapsedBufferedFrames;
    public long lastCameraNs;
    public long lastSampleNs;
    public long lastRenderNs;
    public long startTimeNs;
    public long lastFpsUpdateNs;
    public double sampleFps;
    public double displayFps;
    public double bufferedSeconds;
    /**
     * Bitmap currently shown by imageView; it is recycled only when a newer one replaces it, or in
     * dispose.
     */
    public Bitmap displayedBitmap;
    public Bitmap latestBitmap;
    public String errorMessage;
    public byte[] jpegBuffer;
    public Object pendingResult;

    public DelayedCameraPlatformView(Context context, MainActivity activity, Messenger messenger, int viewId, int delaySeconds, boolean useFrontCamera) {
        // These getClass calls serve as null checks, failing before any field is assigned.
        context.getClass();
        activity.getClass();
        messenger.getClass();

        this.activity = activity;
        this.delaySeconds = delaySeconds;
        this.useFrontCamera = useFrontCamera;
        this.sessionKey = StabilityDiagnostics.getSessionContext(activity);

        Executor mainExecutor = ThreadChecker.getMainExecutor(context);
        mainExecutor.getClass();
        this.mainExecutor = mainExecutor;

        ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.getClass();
        this.analysisExecutor = executor;

        this.hostActivity = activity;

        this.channelHandle = new EventSink(messenger, CodecStateMapper.withSuffix("arrow_score_app/native_delayed_camera_", viewId));

        FrameLayout frameLayout = new FrameLayout(context);
        // -16777216 is opaque black, 0xFF000000; keep-screen-on lasts until dispose turns it off.
        frameLayout.setBackgroundColor(-16777216);
        frameLayout.setKeepScreenOn(true);
        this.rootLayout = frameLayout;

        ImageView imageViewView = new ImageView(context);
        imageViewView.setBackgroundColor(-16777216);
        imageViewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewView.setScaleX(useFrontCamera ? -1.0f : 1.0f);
        this.imageView = imageViewView;

        this.frameQueue = new ArrayDeque();
        // Long arithmetic keeps large delays exact: 3 seconds gives 3000000000 ns, beyond the int
        // maximum of 2147483647.
        this.delayNs = (long) delaySeconds * 1000000000L;
        this.lock = new Object();
        this.jpegBuffer = new byte[0];

        StabilityDiagnostics.recordStage(activity, "delayed_camera", "create", this.sessionKey);
        this.rootLayout.addView(this.imageView, new FrameLayout.LayoutParams(-1, -1));
        this.channelHandle.setHandler(this);

        // A failure to start the permission request goes to reportError with stage "permission"
        // instead of escaping the constructor.
        try {
            StabilityDiagnostics.recordStage(activity, "delayed_camera", "permission", this.sessionKey);
            activity.requestCameraPermission(
                    new StoreCallback(8, this));
        } catch (Exception e) {
            reportError("相机权限请求失败，请重试", "permission", e);
        }
    }

    /**
     * Rotation 0 returns the decoded bitmap itself; any other value yields a rotated, filtered
     * copy.
     */
    public static Bitmap decodeFrame(BufferedFrame frame) {
        byte[] jpeg = frame.jpeg;
        int rotation = frame.rotationDegrees;

        Bitmap original = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, DECODE_OPTIONS);
        if (original == null) {
            // The return after this call is reached only if Failures.throwIllegalState returns
            // normally.
            Failures.throwIllegalState("无法解码延迟画面");
            return null;
        }

        if (rotation == 0) {
            return original;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        rotated.getClass();

        // createBitmap can return the same instance, so the source is recycled only when a
        // distinct rotated bitmap was made.
        if (rotated != original && !original.isRecycled()) {
            original.recycle();
        }
        return rotated;
    }

    @Override
    public final void dispose() {
        // A second call returns at once, so teardown happens only once.
        if (this.closed) return;

        AtomicBoolean pending = StabilityDiagnostics.pendingFlag;
        StabilityDiagnostics.recordStage(this.activity, "delayed_camera", "close", this.sessionKey);

        this.closed = true;
        this.rootLayout.setKeepScreenOn(false);
        this.channelHandle.setHandler(null);

        if (this.cameraProvider != null) {
            if (this.boundCamera != null) {
                this.boundCamera.clearAnalyzer();
            }
            if (this.boundCamera != null) {
                this.cameraProvider.unbind(this.boundCamera);
            }
            this.boundCamera = null;
        }

        this.isBound = false;
        this.frameQueue.clear();
        this.jpegBuffer = new byte[0];

        Bitmap bitmap;
        synchronized (this.lock) {
            bitmap = this.latestBitmap;
            this.latestBitmap = null;
            this.hasPendingFrame = false;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // Clearing the drawable before recycling displayedBitmap keeps the view from drawing a
        // recycled bitmap.
        this.imageView.setImageDrawable(null);

        if (this.displayedBitmap != null && !this.displayedBitmap.isRecycled()) {
            this.displayedBitmap.recycle();
        }
        this.displayedBitmap = null;

        // shutdownNow stops the analysis thread from taking new work and interrupts any running
        // task.
        this.analysisExecutor.shutdownNow();
    }

    @Override
    public View getView() {
        return this.rootLayout;
    }

    /**
     * Does nothing until cameraProvider is set; any earlier analysis is detached and unbound
     * first, so repeated calls rebind rather than stack bindings.
     */
    public final void bindCamera() {
        CameraBinder provider = this.cameraProvider;
        if (provider == null) return;

        AtomicBoolean pending = StabilityDiagnostics.pendingFlag;
        String session = this.sessionKey;
        StabilityDiagnostics.recordStage(this.activity, "delayed_camera", "bind", session);

        try {
            if (this.boundCamera != null) {
                this.boundCamera.clearAnalyzer();
            }
            if (this.boundCamera != null) {
                this.cameraProvider.unbind(this.boundCamera);
            }
            this.boundCamera = null;

            AnalysisBuilder analysisBuilder = new AnalysisBuilder(1);
            MutableOptions config = analysisBuilder.options;
            Size previewSize = PREVIEW_SIZE;
            config.put(OutputOptions.RESOLUTION, previewSize);
            config.put(AnalysisOptions.MODE, 0);

            FrameAnalysis analysis = analysisBuilder.build();
            Executor executor = this.analysisExecutor;
            // analysisExecutor is single-threaded, so analyzer callbacks run one at a time and off
            // the UI thread.
            FrameAnalyzer analyzerCallback = new FrameAnalyzer(1, this);
            analysis.setAnalyzer(executor, analyzerCallback);

            LensSelector selector = this.useFrontCamera
                    ? LensSelector.FRONT
                    : LensSelector.BACK;
            selector.getClass();

            this.cameraProvider.bind(this.hostActivity, selector, analysis);
            this.boundCamera = analysis;
            this.isBound = true;
            this.errorMessage = null;
            this.scheduleFrameUpdate();
        } catch (Throwable t) {
            // Any Throwable leaves isBound false; the stored message ends with the throwable's
            // text, or with its simple class name when that text is null.
            this.isBound = false;
            String message = t.getMessage();
            String errMsg = "无法打开所选镜头：";
            errMsg += message != null ? message : t.getClass().getSimpleName();
            reportError(errMsg, "bind", t);
        }
    }

    /**
     * Builds the state for the getState call, read without the lock; error stays null unless
     * reportError ran after the last successful bind.
     */
    public final Map buildState() {
        // buffering is true while pendingFrameCount is still zero.
        KeyValue[] pairs = {
                new KeyValue("ready", this.isBound),
                new KeyValue("buffering", this.pendingFrameCount == 0),
                new KeyValue("bufferedSeconds", this.bufferedSeconds),
                new KeyValue("delaySeconds", this.delaySeconds),
                new KeyValue("useFrontCamera", this.useFrontCamera),
                new KeyValue("cameraFramesSeen", this.cameraFramesSeen),
                new KeyValue("sampledFrames", this.sampledFrames),
                new KeyValue("skippedInputFrames", this.skippedInputFrames),
                new KeyValue("collapsedBufferedFrames", this.collapsedBufferedFrames),
                new KeyValue("sampleFps", this.sampleFps),
                new KeyValue("displayFps", this.displayFps),
                new KeyValue("error", this.errorMessage)
        };
        return MapBuilder.ofPairs(pairs);
    }

    /**
     * Must run on the UI thread because it changes imageView; a bitmap taken after close is only
     * recycled.
     */
    public final void presentLatestFrame() {
        Bitmap bitmap;
        synchronized (this.lock) {
            bitmap = this.latestBitmap;
            this.latestBitmap = null;
        }

        if (bitmap != null) {
            if (this.closed) {
                if (!bitmap.isRecycled()) bitmap.recycle();
            } else {
                Bitmap old = this.displayedBitmap;
                this.displayedBitmap = bitmap;
                this.imageView.setImageBitmap(bitmap);

                // The old bitmap is recycled only after the new one is set, and never when it is
                // the same object.
                if (old != null && old != bitmap && !old.isRecycled()) {
                    old.recycle();
                }

                long now = SystemClock.elapsedRealtimeNanos();
                // Except when pendingFrameCount is 1, scheduleFrameUpdate runs at most once per
                // 400 ms: at 30 fps, with frames 33 ms apart, that is roughly every 13th frame.
                if (this.pendingFrameCount == 1L || now - this.lastRenderNs >= 400000000L) {
                    this.lastRenderNs = now;
                    scheduleFrameUpdate();
                }
            }
        }

        // hasPendingFrame is cleared under the same lock offerBitmap uses, so a bitmap that
        // arrives later always triggers a new post and no frame is left unseen in the slot.
        boolean keepGoing = false;
        synchronized (this.lock) {
            if (this.latestBitmap != null) {
                keepGoing = true;
            } else {
                this.hasPendingFrame = false;
            }
        }

        if (keepGoing && !this.closed) {
            this.rootLayout.post(new CameraStartTask(this, 1));
        }
    }

    /**
     * A newer bitmap replaces an unshown older one, which is recycled, so a slow UI thread skips
     * frames rather than queueing them.
     */
    public final void offerBitmap(Bitmap bitmap) {
        boolean schedule = false;
        synchronized (this.lock) {
            Bitmap old = this.latestBitmap;
            this.latestBitmap = bitmap;

            if (old != null && old != bitmap && !old.isRecycled()) {
                old.recycle();
            }

            if (!this.hasPendingFrame) {
                schedule = true;
                this.hasPendingFrame = true;
            }
        }

        if (schedule) {
            this.rootLayout.post(new CameraStartTask(this, 0));
        }
    }

    /**
     * Builds NV21 bytes from the frame's planes and compresses them to JPEG at quality 65;
     * rowStride and pixelStride are honoured, so padded rows and interleaved chroma are read
     * correctly.
     */
    public final byte[] yuvToJpeg(CameraFrame image) {
        y.f1_2 yuv = image.proxy;
        int width = image.width;
        int height = image.height;
        int imageSize = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        // Chroma is halved in each direction, with two bytes per sample: 480x360 gives 172800 +
        // 240*180*2 = 259200 bytes; odd sizes round down, so width 481 has chromaWidth 240.
        int totalSize = imageSize + chromaWidth * chromaHeight * 2;

        byte[] nv21 = this.jpegBuffer;
        // The scratch array is reused from frame to frame and reallocated only when that total
        // changes.
        if (nv21.length != totalSize) {
            nv21 = new byte[totalSize];
            this.jpegBuffer = nv21;
        }

        FramePlane yPlane = yuv.a()[0];
        FramePlane uPlane = yuv.a()[1];
        FramePlane vPlane = yuv.a()[2];

        int outIndex = 0;

        // Y Plane
        for (int y = 0; y < height; y++) {
            int rowOffset = yPlane.rowStride() * y;
            for (int x = 0; x < width; x++) {
                int yIndex = rowOffset + x * yPlane.pixelStride();
                nv21[outIndex++] = yPlane.buffer().get(yIndex);
            }
        }

        // Interleaved VU plane (NV21)
        for (int y = 0; y < chromaHeight; y++) {
            int uRowOffset = uPlane.rowStride() * y;
            int vRowOffset = vPlane.rowStride() * y;
            for (int x = 0; x < chromaWidth; x++) {
                int vIndex = vRowOffset + x * vPlane.pixelStride();
                int uIndex = uRowOffset + x * uPlane.pixelStride();
                nv21[outIndex++] = vPlane.buffer().get(vIndex);
                nv21[outIndex++] = uPlane.buffer().get(uIndex);
            }
        }

        // Starting capacity is a fifth of the pixel count, 34560 bytes at 480x360; the stream
        // grows if the JPEG is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(width * height / 5);
        // 17 is ImageFormat.NV21, the layout assembled above.
        boolean success = new YuvImage(nv21, 17, image.width, image.height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 65, out);

        if (!success) {
            Failures.throwIllegalState("无法编码相机画面");
            return null;
        }

        byte[] result = out.toByteArray();
        result.getClass();
        return result;
    }

    public final void reportError(String message, String stage, Throwable t) {
        AtomicBoolean pending = StabilityDiagnostics.pendingFlag;
        StabilityDiagnostics.recordError(this.activity, "delayed_camera", stage, t, this.sessionKey);
        this.errorMessage = message;
        this.scheduleFrameUpdate();
    }

    /**
     * Posting through rootLayout keeps the task on the UI thread; the closed check stops new posts
     * after dispose.
     */
    public final void scheduleFrameUpdate() {
        if (this.closed) return;
        this.rootLayout.post(new CameraStartTask(this, 3));
    }

    @Override
    public void onMethodCall(q8.m_2 call, MethodResult result) {
        call.getClass();
        String method = call.a;
        if (method.equals("getState")) {
            Map state = this.buildState();
            ((ResultCallback) result).success(state);
        } else {
            ((ResultCallback) result).notImplemented();
        }
    }

    static {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel against ARGB_8888's 4 and has no alpha; inScaled false
        // keeps the decoded size equal to the JPEG's.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;
        DECODE_OPTIONS = options;
    }
}
