/*
 * Connects a method channel and an event stream to on-device video pose analysis. Incoming calls
 * are checked, answered at once where possible, and otherwise handed to one of three single-thread
 * executors: frame previews, probing and transcoding, or analysis. Analysis results do not travel
 * through the call's result; runAnalysis streams frame, progress, done and error maps through
 * sendEvent, which posts them to the main thread. The shared CancelFlag in session is what stops
 * work: a new analyzeVideo call, cancel, onCancel and dispose each flag it, and the worker checks
 * isActive between costly steps. After dispose, requests are answered with null or an error.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import callbacks.EventCallback;
import channel.EventListener;
import channel.EventSink;
import channel.EventStreamHandler;
import io.flutter.plugin.common.MethodCall;
import channel.MethodCallHandler;
import channel.MethodResult;
import checks.ValueUtils;
import collections.CollectionUtils;
import collections.MapBuilder;
import jobs.AnalysisJob;
import plugin.ResultCallback;
import ranges.RangeUtils;
import app.task.DispatchRunnable;
import text.NumberParser;
import text.StringUtils;
import transcode.ResultTask;
import tuples.KeyValue;

public final class PoseVideoHandler implements EventStreamHandler, MethodCallHandler {
    public final Context context;
    public final Handler mainHandler;

    /**
     * Each executor has a single thread, so its tasks run one at a time in submission order. A new
     * analysis therefore waits behind a flagged older one rather than running beside it.
     */
    public final ExecutorService analysisExecutor;
    public final ExecutorService previewExecutor;
    public final ExecutorService probeExecutor;

    /**
     * The analysis now running. analyzeVideo replaces it, isActive compares against it by
     * identity, and the main thread clears it after runAnalysis ends, but only if it has not been
     * replaced.
     */
    public volatile CancelFlag session;
    public volatile boolean disposed;
    /**
     * Incremented by onListen, onCancel and dispose. sendEvent reads it when an event is posted,
     * not when the event runs.
     */
    public volatile long generation;
    /**
     * The file previewFrame decodes from. It is set only when analyzeVideo asked for previews, set
     * to null when it did not, and cleared by dispose.
     */
    public volatile String previewPath;

    /**
     * Incremented for each transcode request and once more by dispose. Each ResultTask receives
     * the value current when it was queued.
     */
    public volatile long transcodeSeq;

    public EventSink eventSink;
    public AnalysisJob analysisJob;
    public volatile EventListener listener;

    /**
     * releasePreviewRetriever clears this field before releasing the object, so a second call does
     * nothing.
     */
    public MediaMetadataRetriever previewRetriever;

    public PoseVideoHandler(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.analysisExecutor = Executors.newSingleThreadExecutor();
        this.previewExecutor = Executors.newSingleThreadExecutor();
        this.probeExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Opens the path with MediaExtractor and returns a map for the first track whose mime starts
     * with "video/". It returns null when no track matches. An exception from setDataSource
     * propagates to the caller, but only after the finally block has released the extractor.
     */
    public static Map probe(String videoPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int count = extractor.getTrackCount();
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString("mime");
                // Audio and other non-video tracks are skipped. The loop returns from inside, so
                // only the first video track is ever reported.
                if (mime == null || !mime.startsWith("video/")) {
                    continue;
                }
                KeyValue mimeEntry = new KeyValue("mime", mime);
                KeyValue widthEntry = new KeyValue("width", format.getInteger("width"));
                KeyValue heightEntry = new KeyValue("height", format.getInteger("height"));
                // A missing or unreadable duration is reported as 0
                Object durationMs;
                try {
                    // Integer division truncates toward zero. For example, 5,250,999 microseconds
                    // becomes 5250 ms.
                    durationMs = format.getLong("durationUs") / 1000L;
                } catch (Throwable e) {
                    durationMs = 0L;
                }
                return MapBuilder.of(
                        mimeEntry,
                        widthEntry,
                        heightEntry,
                        new KeyValue("durationMs", durationMs),
                        new KeyValue("rotation", PoseUtils.readRotation(videoPath, format))
                );
            }
        } finally {
            // Runs on both the return path and the exception path. A failure here is swallowed so
            // it cannot hide the result or the earlier exception.
            try {
                extractor.release();
            } catch (Throwable th) {
                // release failures are ignored
            }
        }
        return null;
    }

    @Override
    public final void onListen(EventListener eventSink) {
        // Events posted before this listener attached now carry an older generation than the
        // current one.
        this.generation++;
        this.listener = eventSink;
    }

    @Override
    public final void onCancel() {
        // Detaching also flags the running session, so the worker stops at its next isActive
        // check. No done event is sent on this path.
        this.generation++;
        this.listener = null;
        CancelFlag current = this.session;
        if (current != null) {
            current.cancelled = true;
        }
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        // Each branch answers result exactly once, either here or from the task it queues. Unknown
        // names fall through to notImplemented.
        String method = call.method;
        switch (method) {
            case "previewFrame": {
                String og = this.previewPath;
                Number position = (Number) call.argument("positionMs");
                // A missing position is treated as 0, and negative values are clamped to 0. For
                // example, -300 becomes 0.
                long pos = position != null ? position.longValue() : 0L;
                if (pos < 0L) {
                    pos = 0L;
                }
                long positionMs = pos;
                // Works only after an analyzeVideo call with previews stored a path, and only
                // while that file still exists. Otherwise the answer is null.
                if (!this.disposed && og != null && new File(og).isFile()) {
                    try {
                        // After dispose has shut the executor down, execute throws. The caller
                        // then gets null instead of never being answered.
                        this.previewExecutor.execute(new PoseTask(this, og, positionMs, (ResultCallback) result));
                        return;
                    } catch (RejectedExecutionException unused) {
                        ((ResultCallback) result).success(null);
                        return;
                    }
                }
                ((ResultCallback) result).success(null);
                return;
            }
            case "cancel": {
                // A null sessionId cancels whatever session is current. A non-null id must equal
                // the current label, otherwise the answer is false and nothing changes.
                String sessionId = (String) call.argument("sessionId");
                CancelFlag current = this.session;
                if (current != null && (sessionId == null || sessionId.equals(current.label))) {
                    current.cancelled = true;
                    // The cancelled done event is sent from here because runAnalysis sends nothing
                    // once isActive turns false.
                    this.sendEvent(MapBuilder.of(
                            new KeyValue("type", "done"),
                            new KeyValue("source", "video"),
                            new KeyValue("sessionId", current.label),
                            new KeyValue("cancelled", Boolean.TRUE)
                    ), new TaskDispatcher(3, this, current));
                    ((ResultCallback) result).success(Boolean.TRUE);
                    return;
                }
                ((ResultCallback) result).success(Boolean.FALSE);
                return;
            }
            case "probeVideo": {
                String path = (String) call.argument("path");
                // A missing, blank or non-file path is answered with null and nothing is queued.
                if (!this.disposed && path != null && !StringUtils.isBlank(path) && new File(path).isFile()) {
                    try {
                        this.probeExecutor.execute(new DispatchRunnable(this, path, (ResultCallback) result, 27));
                        return;
                    } catch (RejectedExecutionException unused) {
                        ((ResultCallback) result).success(null);
                        return;
                    }
                }
                ((ResultCallback) result).success(null);
                return;
            }
            case "transcodeVideo": {
                if (this.disposed) {
                    ((ResultCallback) result).success(null);
                    return;
                }
                String src = (String) call.argument("path");
                if (src != null && !StringUtils.isBlank(src) && new File(src).isFile()) {
                    // Each request gets a strictly larger number, read into seq before queuing so
                    // later requests cannot change it.
                    this.transcodeSeq++;
                    long seq = this.transcodeSeq;
                    File file = new File(this.context.getCacheDir(), "pose_preview_" + System.currentTimeMillis() + ".mp4");
                    try {
                        // Transcodes share probeExecutor with probes, so the two kinds of work
                        // queue behind each other.
                        this.probeExecutor.execute(new ResultTask(src, file, this, seq, (ResultCallback) result));
                        return;
                    } catch (RejectedExecutionException unused) {
                        ((ResultCallback) result).success(null);
                        return;
                    }
                }
                ((ResultCallback) result).success(null);
                return;
            }
            case "analyzeVideo": {
                if (this.disposed) {
                    ((ResultCallback) result).error("pose_disposed", "姿态分析已关闭", null);
                    return;
                }
                String str2 = (String) call.argument("path");
                String str3 = (String) call.argument("sessionId");
                String str4 = (String) call.argument("model");
                if (str4 == null) {
                    str4 = "lite";
                }
                // Checks run in this order: path, session id and model, giving
                // invalid_pose_request; then the file's existence; then an attached listener. A
                // missing model has already defaulted to lite, and only lite and full pass.
                if (str2 != null && !StringUtils.isBlank(str2) && str3 != null && !StringUtils.isBlank(str3)
                        && (str4.equals("lite") || str4.equals("full"))) {
                    if (!new File(str2).isFile()) {
                        ((ResultCallback) result).error("pose_file_missing", "视频文件在本机不存在，请重新选择", null);
                        return;
                    }
                    // A listener is required because every analysis outcome arrives as an event,
                    // never through result.
                    if (!this.disposed && this.listener != null) {
                        Number interval = (Number) call.argument("intervalMs");
                        // With no argument the interval is 83 ms. Values are clamped to 50–1000,
                        // so 20 becomes 50 and 5000 becomes 1000.
                        final long intervalMs = RangeUtils.clamp(interval != null ? interval.longValue() : 83L, 50L, 1000L);
                        Number maxDuration = (Number) call.argument("maxDurationMs");
                        // The default and the upper limit are both 300000 ms, and the lower limit
                        // is 1000 ms.
                        final long maxDurationMs = RangeUtils.clamp(maxDuration != null ? maxDuration.longValue() : 300000L, 1000L, 300000L);
                        Object includePreview = call.argument("includePreview");
                        final boolean a = ValueUtils.areEqual(includePreview, Boolean.TRUE);

                        // The old session is flagged before the new one is installed. Its worker
                        // may still be busy, but it exits at its next check, and the new task then
                        // runs on the same thread.
                        CancelFlag current = this.session;
                        if (current != null) {
                            current.cancelled = true;
                        }
                        final CancelFlag flag = new CancelFlag(str3);
                        this.session = flag;
                        final String previewSourcePath = a ? str2 : null;
                        previewExecutor.execute(new ActionRunnable(this, 1));
                        this.previewPath = previewSourcePath;

                        final String path = str2;
                        final String model = str4;
                        try {
                            // The lambda captures this flag, so the worker checks its own session
                            // rather than whatever is current later.
                            analysisExecutor.execute(() ->
                                    runAnalysis(PoseVideoHandler.this, flag, path, model, intervalMs, maxDurationMs, a));
                            ((ResultCallback) result).success(MapBuilder.of(
                                    new KeyValue("accepted", Boolean.TRUE),
                                    new KeyValue("sessionId", str3)
                            ));
                            return;
                        } catch (RejectedExecutionException unused) {
                            // The flag was already installed as session, so it is marked cancelled
                            // to keep it from ever counting as active.
                            flag.cancelled = true;
                            ((ResultCallback) result).error("pose_disposed", "姿态分析已关闭", null);
                            return;
                        }
                    }
                    ((ResultCallback) result).error("pose_events_not_ready", "姿态结果通道尚未连接，请重试", null);
                    return;
                }
                ((ResultCallback) result).error("invalid_pose_request", "请选择本机视频和有效姿态模型", null);
                return;
            }
            default:
                break;
        }
        ((ResultCallback) result).notImplemented();
    }

    /**
     * Runs only once, guarded by disposed. It stops the session and detaches the listener and
     * sink. The final ActionRunnable is queued before shutdown, so it still runs, because shutdown
     * lets queued tasks finish but refuses new ones.
     */
    public final void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        CancelFlag flag = this.session;
        if (flag != null) {
            flag.cancelled = true;
        }
        this.listener = null;
        this.generation++;
        EventSink sink = this.eventSink;
        if (sink != null) {
            sink.setHandler(null);
        }
        AnalysisJob sub = this.analysisJob;
        if (sub != null) {
            sub.cancel(null);
        }
        this.previewPath = null;
        previewExecutor.execute(new ActionRunnable(this, 0));
        previewExecutor.shutdown();
        this.transcodeSeq++;
        probeExecutor.shutdown();
        analysisExecutor.shutdown();
    }

    // Events are posted with the current listener generation so stale ones can be dropped
    public final void sendEvent(Map event, EventCallback callback) {
        // Read on the calling thread, often the analysis thread. The event runs later on the main
        // looper, and the listener may change in between.
        long current = this.generation;
        this.mainHandler.post(new PoseTask(this, current, callback, event));
    }

    public final boolean isActive(CancelFlag session) {
        // Three conditions must all hold: not disposed, not flagged, and still installed as
        // session. A replaced session fails even if its own flag were never set.
        return !this.disposed && !session.cancelled && this.session == session;
    }

    public final void releasePreviewRetriever() {
        MediaMetadataRetriever retriever = this.previewRetriever;
        this.previewRetriever = null;
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Throwable th) {
                // Release failures are logged and not rethrown.
                Log.e("ArcheryPose", "Preview decoder cleanup failed", th);
            }
        }
    }

    /**
     * Runs on the analysis thread. It reads metadata, loads the model, then samples a frame every
     * intervalMs from 0 up to the lesser of the video duration and maxDurationMs, emitting frame
     * and progress events and finally a done event. Any throwable becomes one error event tagged
     * with the current phase. For example, a 1000 ms video at 250 ms gives samples at 0, 250, 500
     * and 750, so four frames.
     */
    public static void runAnalysis(PoseVideoHandler poseVideoHandler, CancelFlag session, String path, String model, long intervalMs, long maxDurationMs, boolean sendPreview) {
        final PoseVideoHandler owner = poseVideoHandler;
        String str = session.label;
        // This return happens before the try block, so nothing has been created and there is
        // nothing to release.
        if (!owner.isActive(session)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        PoseLandmarkerEngine engine = null;
        // Stage reported with a failure
        String phase = "video_decode";

        try {
            retriever.setDataSource(path);
            // The value read here is treated as the duration in milliseconds. If it is absent or
            // unparseable, the code throws and the error is reported under video_decode.
            String media = retriever.extractMetadata(9);
            Long durationValue = media != null ? NumberParser.parseLong(media) : null;
            if (durationValue == null) {
                throw new IllegalStateException("无法读取视频时长");
            }
            long longValue = durationValue;
            if (longValue <= 0L) {
                throw new IllegalStateException("视频没有可分析的画面");
            }
            // For example, a 600000 ms video with the default cap processes 300000 ms and reports
            // truncated as true.
            long decodedDurationRef = Math.min(longValue, maxDurationMs);

            String rotationTag = retriever.extractMetadata(24);
            Integer parsedRotation = rotationTag != null ? NumberParser.parseInt(rotationTag) : null;
            int coerceParam = parsedRotation != null ? parsedRotation : 0;
            String widthTag = retriever.extractMetadata(18);
            Integer parsedWidth = widthTag != null ? NumberParser.parseInt(widthTag) : null;
            int coerceParam2 = parsedWidth != null ? parsedWidth : 0;
            String heightTag = retriever.extractMetadata(19);
            Integer parsedHeight = heightTag != null ? NumberParser.parseInt(heightTag) : null;
            int coerceParam3 = parsedHeight != null ? parsedHeight : 0;

            // At 90 or 270 degrees, width and height are swapped so scaling uses the displayed
            // shape. For example, 1920x1080 with rotation 90 becomes 1080x1920.
            boolean isRotated = coerceParam == 90 || coerceParam == 270;
            int intValue2 = isRotated ? coerceParam3 : coerceParam2;
            int intValue3 = isRotated ? coerceParam2 : coerceParam3;
            KeyValue gT = PoseUtils.scaleToFit(intValue2, intValue3);
            if (!owner.isActive(session)) {
                return;
            }

            // The phase is set before loading, so a model load failure is reported as model rather
            // than as decoding.
            phase = "model";
            engine = new PoseLandmarkerEngine(owner.context, model);

            long timeMs = 0L;
            int i = 0;
            int i2 = 0;
            int frame = 0;

            while (timeMs < decodedDurationRef) {
                if (!owner.isActive(session)) {
                    break;
                }
                phase = "video_decode";
                Bitmap frameBitmap;
                try {
                    // getScaledFrameAtTime is available from API 27. Older devices, or a null size
                    // from scaleToFit, decode at full size.
                    if (Build.VERSION.SDK_INT >= 27 && gT != null) {
                        frameBitmap = retriever.getScaledFrameAtTime(timeMs * 1000L, 3,
                                ((Number) gT.first).intValue(),
                                ((Number) gT.second).intValue());
                    } else {
                        frameBitmap = retriever.getFrameAtTime(timeMs * 1000L, 3);
                    }
                } catch (Throwable th) {
                    // Any failure on the scaled path is retried once unscaled. If the retry also
                    // throws, it reaches the outer catch under video_decode.
                    Log.w("ArcheryPose", "Scaled frame extract failed, retrying unscaled", th);
                    frameBitmap = retriever.getFrameAtTime(timeMs * 1000L, 3);
                }

                // One undecodable sample aborts the whole analysis rather than being skipped.
                if (frameBitmap == null) {
                    throw new IllegalStateException("无法解码视频第 " + (timeMs / 1000.0) + " 秒的画面");
                }

                Bitmap input = null;
                boolean stillActive;
                try {
                    // Rechecked after decoding, because decoding can be slow and the session may
                    // have been cancelled meanwhile.
                    stillActive = owner.isActive(session);
                    if (stillActive) {
                        phase = "image";
                        // The result may be the same object as frameBitmap. The identity checks
                        // below prevent recycling that object twice.
                        input = PoseUtils.toArgb8888(frameBitmap);
                        i = input.getWidth();
                        i2 = input.getHeight();
                        phase = "inference";
                        List detectForVideo = engine.detectForVideo(timeMs, input);
                        // Checked again after inference. If the session was cancelled during
                        // inference, the result is discarded and the frame is not counted.
                        stillActive = owner.isActive(session);
                        if (stillActive) {
                            frame++;
                            byte[] jpegPreview = null;
                            // Previews are attached only to even-numbered frames, such as 2, 4 and
                            // 6, which halves the JPEG cost.
                            if (sendPreview && frame % 2 == 0) {
                                jpegPreview = PoseUtils.encodePreviewJpeg(frameBitmap);
                            }
                            Map frameEvent = MapBuilder.mutableOf(
                                    new KeyValue("type", "frame"),
                                    new KeyValue("source", "video"),
                                    new KeyValue("sessionId", str),
                                    new KeyValue("timestampMs", Long.valueOf(timeMs)),
                                    new KeyValue("imageWidth", Integer.valueOf(i)),
                                    new KeyValue("imageHeight", Integer.valueOf(i2)),
                                    new KeyValue("isMirrored", Boolean.FALSE),
                                    new KeyValue("landmarks", detectForVideo)
                            );
                            if (jpegPreview != null) {
                                frameEvent.put("preview", jpegPreview);
                            }
                            owner.sendEvent(frameEvent, new TaskDispatcher(4, owner, session));
                            // Progress is sent on the first frame, every sixth frame, and the last
                            // sample. With 1000 ms at 250 ms, frames 1 (at 0 ms) and 4 (at 750 ms,
                            // where 750+250 ≥ 1000) send progress. processedMs never exceeds
                            // totalMs.
                            if (frame == 1 || frame % 6 == 0 || timeMs + intervalMs >= decodedDurationRef) {
                                owner.sendEvent(MapBuilder.of(
                                        new KeyValue("type", "progress"),
                                        new KeyValue("source", "video"),
                                        new KeyValue("sessionId", str),
                                        new KeyValue("processedMs", Long.valueOf(Math.min(timeMs + intervalMs, decodedDurationRef))),
                                        new KeyValue("totalMs", Long.valueOf(decodedDurationRef)),
                                        new KeyValue("durationMs", durationValue),
                                        new KeyValue("truncated", Boolean.valueOf(longValue > decodedDurationRef))
                                ), new TaskDispatcher(0, owner, session));
                            }
                        }
                    }
                } catch (Throwable th4) {
                    // On failure, both bitmaps are recycled before rethrowing, so the outer catch
                    // sees the original error.
                    if (input != frameBitmap) {
                        PoseUtils.recycleBitmap(input);
                    }
                    PoseUtils.recycleBitmap(frameBitmap);
                    throw th4;
                }
                if (input != null && input != frameBitmap) {
                    PoseUtils.recycleBitmap(input);
                }
                PoseUtils.recycleBitmap(frameBitmap);
                // A cancelled session returns without a done event. The finally block still closes
                // the engine and releases the retriever.
                if (!stillActive) {
                    return;
                }
                timeMs += intervalMs;
            }

            // The loop may also exit by break on inactivity, so done is sent only if the session
            // is still current.
            if (owner.isActive(session)) {
                Map createMapBuilder3 = MapBuilder.of(
                        new KeyValue("durationMs", durationValue),
                        new KeyValue("totalDurationMs", durationValue),
                        new KeyValue("processedDurationMs", Long.valueOf(decodedDurationRef)),
                        new KeyValue("intervalMs", Long.valueOf(intervalMs)),
                        new KeyValue("sampleFps", Double.valueOf(1000.0 / intervalMs)),
                        new KeyValue("frameCount", Integer.valueOf(frame)),
                        new KeyValue("imageWidth", Integer.valueOf(i)),
                        new KeyValue("imageHeight", Integer.valueOf(i2)),
                        new KeyValue("rotationDegrees", Integer.valueOf(coerceParam)),
                        new KeyValue("truncated", Boolean.valueOf(longValue > decodedDurationRef))
                );
                Map doneEvent = MapBuilder.of(
                        new KeyValue("type", "done"),
                        new KeyValue("source", "video"),
                        new KeyValue("sessionId", str),
                        new KeyValue("cancelled", Boolean.FALSE),
                        new KeyValue("summary", createMapBuilder3));
                Map merged = new LinkedHashMap(doneEvent);
                // The summary keys do not overlap the event keys, so every summary field appears
                // both nested and at the top level.
                merged.putAll(createMapBuilder3);
                owner.sendEvent(merged, new TaskDispatcher(1, owner, session));
            }
        } catch (Throwable th7) {
            // Errors raised after the session became inactive are dropped silently.
            if (owner.isActive(session)) {
                String fail = PoseUtils.errorCode(phase, "pose_video_failed");
                Log.e("ArcheryPose", "Video " + fail + " (" + phase + ")", th7);
                LinkedHashMap detail = PoseUtils.buildErrorDetails(phase, th7);
                Map device = MapBuilder.of(
                        new KeyValue("source", "video"),
                        new KeyValue("model", model),
                        new KeyValue("androidSdk", Integer.valueOf(Build.VERSION.SDK_INT)),
                        new KeyValue("deviceModel", Build.MANUFACTURER + " " + Build.MODEL),
                        new KeyValue("abis", CollectionUtils.join(Build.SUPPORTED_ABIS)));
                Map diagnostic = new LinkedHashMap(detail);
                diagnostic.putAll(device);

                // If the exception has no message, a fixed message is used. Local paths are
                // redacted before the text leaves the device.
                String msg = th7.getMessage();
                if (msg == null) {
                    msg = "视频姿态分析失败，请重新选择视频";
                }
                owner.sendEvent(MapBuilder.of(
                        new KeyValue("type", "error"),
                        new KeyValue("source", "video"),
                        new KeyValue("sessionId", str),
                        new KeyValue("code", fail),
                        new KeyValue("message", PoseUtils.redactLocalPaths(msg)),
                        new KeyValue("diagnostic", diagnostic),
                        new KeyValue("recoverable", Boolean.TRUE)
                ), new TaskDispatcher(2, owner, session));
            }
        } finally {
            // Runs after the returns inside the try block as well. engine is still null when the
            // run stopped before the model phase.
            if (engine != null) {
                try {
                    engine.close();
                } catch (Throwable th9) {
                    Log.e("ArcheryPose", "Video model cleanup failed", th9);
                }
            }
            try {
                retriever.release();
            } catch (Throwable th10) {
                Log.e("ArcheryPose", "Video decoder cleanup failed", th10);
            }
            // Cleared on the main thread, after any final event was posted, if still current.
            owner.mainHandler.post(() -> {
                // The identity check keeps a newer session, installed by analyzeVideo in the
                // meantime, from being cleared.
                if (owner.session == session) {
                    owner.session = null;
                }
            });
        }
    }

}
