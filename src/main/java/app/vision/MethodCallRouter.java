/*
 * Routes Flutter method-channel calls to native work on the host activity, and the integer given
 * at construction chooses which group of method names is answered. Kind 0 starts and cancels ring
 * recognition jobs tracked in the activity's activeRecognitions map. Kind 1 forwards diagnostics
 * calls to StabilityDiagnostics under its lock, kind 2 gives vibration and tone feedback, kind 3
 * saves images, GIFs and videos to the gallery, and kind 4 reads video durations and launches
 * video capture. Kind 5 is handed whole to MainActivity, and any other value handles photo
 * picking, byte analysis and live capture. Requests that finish after a permission or activity
 * result are parked in single pending fields on the activity, so each of these flows allows one
 * outstanding request and answers a second one with a busy error.
 */
package app.vision;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welbedor.app.ActionVideoCaptureActivity;
import com.welbedor.app.MainActivity;
import com.welbedor.app.NativePaperRegionLiveActivity;

import io.flutter.plugin.common.MethodCall;
import q8.MethodCallHandler;
import q8.Result;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/**
 * Serves the method-channel calls of {@link MainActivity}; {@link #handlerKind} selects which
 * channel's calls this instance handles.
 */
public final class MethodCallRouter implements MethodCallHandler {
    /**
     * Selects the switch branch in onMethodCall: 0 to 5 pick a fixed method group, and any other
     * value falls through to the default branch for picking, analysis and live capture.
     */
    public final int handlerKind;
    /**
     * Every branch reads or writes state on this activity, such as pending result slots, request
     * codes and the recognition map; the router keeps no state beyond these two fields.
     */
    public final MainActivity activity;

    /**
     * Only stores the two values; all work happens per call in onMethodCall.
     */
    public MethodCallRouter(MainActivity mainActivity, int i11) {
        this.handlerKind = i11;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, Result bridgeListener) throws PackageManager.NameNotFoundException, IOException {
        switch (this.handlerKind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                String method = methodCall.method;
                // Photo recognition: the optional mode flags default to false, the image must be
                // non-empty, and the job is registered by request id so cancelPhotoRecognition can
                // find it later.
                if (method.equals("analyzeFullRingPhoto")) {
                    byte[] imageBytes = (byte[]) methodCall.argument("imageBytes");
                    Boolean noMorphologyArg = (Boolean) methodCall.argument("halfRingNoMorphologyMode");
                    boolean halfRingNoMorphologyMode = noMorphologyArg != null ? noMorphologyArg.booleanValue() : false;
                    Boolean sixRingArg = (Boolean) methodCall.argument("halfRingSixRingMode");
                    boolean halfRingSixRingMode = sixRingArg != null ? sixRingArg.booleanValue() : false;
                    if (imageBytes == null || imageBytes.length == 0) {
                        ((p8.ResultCallback) bridgeListener).error("missing_image", "Image bytes are required", null);
                        return;
                    }
                    Number requestIdArg = (Number) methodCall.argument("requestId");
                    // A caller that omits requestId gets a System.nanoTime value as its id; such a
                    // job can still be reached by a cancel call that passes no id.
                    long requestId = requestIdArg != null ? requestIdArg.longValue() : System.nanoTime();
                    // The checks run in the order empty, closed, then size, so a closed activity
                    // answers recognition_cancelled even for an oversized image, while empty bytes
                    // get missing_image first.
                    if (mainActivity.closed) {
                        ((p8.ResultCallback) bridgeListener).error("recognition_cancelled", "Recognition is closed", null);
                        return;
                    }
                    // 40 MiB upper limit for a single photo
                    if (imageBytes.length > 41943040L) {
                        ((p8.ResultCallback) bridgeListener).error("image_too_large", "图片文件过大，请选择较小的图片后重试", null);
                        return;
                    }
                    // Cancels any job already registered under the same id before the new one
                    // takes its place; e.g. sending requestId 7 twice cancels the first job 7, and
                    // the map then holds only the second.
                    mainActivity.cancelRecognition(requestId);
                    p8.ResultCallback resultCallback = (p8.ResultCallback) bridgeListener;
                    // The job pairs a fresh cancellation token with the callback, and it is put in
                    // the map before the task starts, so a cancel arriving during the launch can
                    // already find it.
                    NativePhotoJob nativePhotoJob = new NativePhotoJob(new CancellationToken(), resultCallback);
                    mainActivity.activeRecognitions.put(requestId, nativePhotoJob);
                    // When startRecognition returns false, the entry is removed again so the map
                    // does not keep a job for that id; startRecognition also receives the
                    // callback.
                    if (!mainActivity.startRecognition(bridgeListener, new SegmentationTask(nativePhotoJob, mainActivity, imageBytes, halfRingNoMorphologyMode, halfRingSixRingMode, requestId, resultCallback))) {
                        mainActivity.activeRecognitions.remove(Long.valueOf(requestId));
                    }
                    return;
                }
                // Live-frame recognition: a YUV frame arrives as three separate plane arrays with
                // a row and a pixel stride for each plane; numbers are narrowed to int, and any
                // missing value becomes null so the check below can reject it.
                if (method.equals("analyzeFullRingFrame")) {
                    Number widthArg = (Number) methodCall.argument("width");
                    Integer width = widthArg != null ? Integer.valueOf(widthArg.intValue()) : null;
                    Number heightArg = (Number) methodCall.argument("height");
                    Integer height = heightArg != null ? Integer.valueOf(heightArg.intValue()) : null;
                    Number rotationArg = (Number) methodCall.argument("rotationDegrees");
                    // Rotation is the only frame value with a default (0); width, height, the
                    // three planes and all six strides are required.
                    int rotationDegrees = rotationArg != null ? rotationArg.intValue() : 0;
                    Boolean noMorphologyArg = (Boolean) methodCall.argument("halfRingNoMorphologyMode");
                    boolean halfRingNoMorphologyMode = noMorphologyArg != null ? noMorphologyArg.booleanValue() : false;
                    Boolean sixRingArg = (Boolean) methodCall.argument("halfRingSixRingMode");
                    boolean halfRingSixRingMode = sixRingArg != null ? sixRingArg.booleanValue() : false;
                    byte[] yBytes = (byte[]) methodCall.argument("yBytes");
                    byte[] uBytes = (byte[]) methodCall.argument("uBytes");
                    byte[] vBytes = (byte[]) methodCall.argument("vBytes");
                    Number yRowStrideArg = (Number) methodCall.argument("yRowStride");
                    Integer yRowStride = yRowStrideArg != null ? Integer.valueOf(yRowStrideArg.intValue()) : null;
                    Number yPixelStrideArg = (Number) methodCall.argument("yPixelStride");
                    Integer yPixelStride = yPixelStrideArg != null ? Integer.valueOf(yPixelStrideArg.intValue()) : null;
                    Number uRowStrideArg = (Number) methodCall.argument("uRowStride");
                    Integer uRowStride = uRowStrideArg != null ? Integer.valueOf(uRowStrideArg.intValue()) : null;
                    Number uPixelStrideArg = (Number) methodCall.argument("uPixelStride");
                    Integer uPixelStride = uPixelStrideArg != null ? Integer.valueOf(uPixelStrideArg.intValue()) : null;
                    Number vRowStrideArg = (Number) methodCall.argument("vRowStride");
                    Integer vRowStride = vRowStrideArg != null ? Integer.valueOf(vRowStrideArg.intValue()) : null;
                    Number vPixelStrideArg = (Number) methodCall.argument("vPixelStride");
                    Integer vPixelStride = vPixelStrideArg != null ? Integer.valueOf(vPixelStrideArg.intValue()) : null;
                    // All eleven values must be present; if even one stride is missing, the call
                    // fails with missing_frame_args and nothing starts.
                    if (width != null && height != null && yBytes != null && uBytes != null && vBytes != null
                            && yRowStride != null && yPixelStride != null && uRowStride != null && uPixelStride != null
                            && vRowStride != null && vPixelStride != null) {
                        // Unlike photo recognition, no requestId is read and the task is not put
                        // in activeRecognitions, so cancelPhotoRecognition does not address it;
                        // the return value of startRecognition is ignored here.
                        mainActivity.startRecognition(bridgeListener, new AsyncYoloDetectTask(mainActivity, width, height, rotationDegrees, yBytes, yRowStride, yPixelStride, uBytes, uRowStride, uPixelStride, vBytes, vRowStride, vPixelStride, halfRingNoMorphologyMode, halfRingSixRingMode, (p8.ResultCallback) bridgeListener));
                        return;
                    }
                    ((p8.ResultCallback) bridgeListener).error("missing_frame_args", "Target YUV frame dimensions, planes, and strides are required", null);
                    return;
                }
                // Cancellation always replies success(null), whether or not any job matched.
                if (method.equals("cancelPhotoRecognition")) {
                    Number requestIdArg = (Number) methodCall.argument("requestId");
                    Long requestId = requestIdArg != null ? Long.valueOf(requestIdArg.longValue()) : null;
                    // Without a request id every running recognition is cancelled
                    for (Iterator iterator = (requestId == null ? g9.i_2.i0(mainActivity.activeRecognitions.keySet()) : y.d_2.y(requestId)).iterator(); iterator.hasNext();) {
                        // Ids are unboxed to long for cancelRecognition, matching the long keys
                        // used when jobs are registered.
                        Number id = (Number) iterator.next();
                        mainActivity.cancelRecognition(id.longValue());
                    }
                    ((p8.ResultCallback) bridgeListener).success(null);
                    return;
                }
                ((p8.ResultCallback) bridgeListener).notImplemented();
                return;
            }
            // Diagnostics channel: all four methods work on the application context rather than
            // the activity, and the ones that change state hold StabilityDiagnostics.lock while
            // they load and update it.
            case 1: {
                Context context = this.activity;
                String method = methodCall.method;
                if (method.equals("setContext")) {
                    Context applicationContext = context.getApplicationContext();
                    String contextIdArg = (String) methodCall.argument("contextId");
                    // loadState runs under the lock before the session context is compared, so the
                    // comparison works on state loaded from the application context.
                    synchronized (StabilityDiagnostics.lock) {
                        StabilityDiagnostics.loadState(applicationContext);
                        String contextId;
                        if (contextIdArg != null) {
                            // Only well-formed UUIDs are accepted as context ids
                            try {
                                // Parsing and printing again gives the canonical form, e.g.
                                // "1-2-3-4-5" is accepted by UUID.fromString and becomes
                                // "00000001-0002-0003-0004-000000000005", while unparsable text
                                // becomes null.
                                contextId = UUID.fromString(contextIdArg).toString();
                            } catch (Throwable e) {
                                contextId = null;
                            }
                        } else {
                            contextId = null;
                        }
                        // Only on this branch is the stored session context replaced and pending
                        // state cleared; an invalid or absent id reaches it as null.
                        if (!s9.h_2.a(contextId, StabilityDiagnostics.sessionContext)) {
                            StabilityDiagnostics.sessionContext = contextId;
                            StabilityDiagnostics.clearPendingState(applicationContext);
                        }
                    }
                    ((p8.ResultCallback) bridgeListener).success(null);
                } else if (method.equals("clearPending")) {
                    // Clears pending state without any condition, again after loading state under
                    // the same lock.
                    Context applicationContext = context.getApplicationContext();
                    synchronized (StabilityDiagnostics.lock) {
                        StabilityDiagnostics.loadState(applicationContext);
                        StabilityDiagnostics.clearPendingState(applicationContext);
                    }
                    ((p8.ResultCallback) bridgeListener).success(null);
                } else if (method.equals("stage")) {
                    // stage takes no lock here; a missing component defaults to "app" and a
                    // missing stage name to "unknown", and the call is tagged with the current
                    // session context.
                    Context applicationContext = context.getApplicationContext();
                    String str = (String) methodCall.argument("component");
                    String component = str == null ? "app" : str;
                    String str2 = (String) methodCall.argument("stage");
                    StabilityDiagnostics.recordStage(applicationContext, component, str2 == null ? "unknown" : str2, StabilityDiagnostics.getSessionContext(applicationContext));
                    ((p8.ResultCallback) bridgeListener).success(null);
                } else if (method.equals("snapshot")) {
                    // Any Throwable while collecting the report is swallowed and replaced by a
                    // fixed fallback value, so snapshot always replies success.
                    Object snapshot;
                    try {
                        Context applicationContext = context.getApplicationContext();
                        snapshot = StabilityDiagnostics.collectReport(applicationContext);
                    } catch (Throwable e) {
                        snapshot = g9.r_2.o;
                    }
                    ((p8.ResultCallback) bridgeListener).success(snapshot);
                } else {
                    ((p8.ResultCallback) bridgeListener).notImplemented();
                }
                return;
            }
            // Haptics channel: both methods reply with a Boolean saying whether some feedback was
            // produced, never with an error.
            case 2: {
                MainActivity mainActivity2 = this.activity;
                String str3 = methodCall.method;
                p8.ResultCallback resultCallback5 = (p8.ResultCallback) bridgeListener;
                if (str3.equals("selectionClick")) {
                    // Reports only whether vibrate() succeeded; no tone is played.
                    resultCallback5.success(Boolean.valueOf(mainActivity2.vibrate()));
                    return;
                }
                if (!str3.equals("impactFeedback")) {
                    resultCallback5.notImplemented();
                    return;
                }
                boolean zVibrate = mainActivity2.vibrate();
                boolean z11;
                try {
                    // The catch below covers a failure in the constructor or in startTone; then
                    // the reply is the vibration result alone.
                    ToneGenerator toneGenerator = new ToneGenerator(5, 80);
                    boolean startTone = toneGenerator.startTone(24, 55);
                    // The generator is released once the tone has had its full length to play.
                    new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 55);
                    // True if either path worked: no vibration but a started tone gives true, and
                    // both failing gives false.
                    z11 = zVibrate || startTone;
                } catch (RuntimeException unused) {
                    z11 = zVibrate;
                }
                resultCallback5.success(Boolean.valueOf(z11));
                return;
            }
            // Gallery channel: mimeType starts as image/png and only saveImage changes it.
            case 3: {
                MainActivity mainActivity = this.activity;
                String mimeType = "image/png";
                switch (methodCall.method) {
                    case "saveImage": {
                        byte[] bytes = (byte[]) methodCall.argument("bytes");
                        String fileName = (String) methodCall.argument("fileName");
                        String requestedMimeType = (String) methodCall.argument("mimeType");
                        // Bytes must be non-empty and fileName must be present and pass the helper
                        // check; otherwise the reply is missing_gallery_image.
                        if (bytes != null && bytes.length != 0 && fileName != null && !y9.g_2.W(fileName)) {
                            // The requested type is normalized and lower-cased with Locale.ROOT so
                            // the device locale cannot change how letters map, e.g. "IMAGE/WEBP"
                            // becomes "image/webp" and is accepted.
                            String normalizedMimeType = requestedMimeType != null
                                    ? y9.g_2.g0(requestedMimeType).toString().toLowerCase(Locale.ROOT)
                                    : null;
                            if (normalizedMimeType != null
                                    && (normalizedMimeType.equals("image/jpeg") || normalizedMimeType.equals("image/webp")
                                    || normalizedMimeType.equals("image/gif") || normalizedMimeType.equals("image/png"))) {
                                // Only these four types are taken from the caller; any other
                                // value, such as "image/bmp", falls back to the extension check
                                // below.
                                mimeType = normalizedMimeType;
                            } else {
                                // Unknown or missing MIME type: derive it from the file extension
                                String lowerFileName = fileName.toLowerCase(Locale.ROOT);
                                // A .png name keeps the image/png default, .webp and .gif map to
                                // their own types, and anything else, including .jpg or no
                                // extension, is saved as image/jpeg; e.g. "Photo.GIF" becomes
                                // image/gif after lower-casing.
                                if (!lowerFileName.endsWith(".png")) {
                                    if (lowerFileName.endsWith(".webp")) {
                                        mimeType = "image/webp";
                                    } else if (lowerFileName.endsWith(".gif")) {
                                        mimeType = "image/gif";
                                    } else {
                                        mimeType = "image/jpeg";
                                    }
                                }
                            }
                            // Below API level 29, a nonzero result from this check on
                            // WRITE_EXTERNAL_STORAGE defers the save until the permission request
                            // answers; from level 29 on, the save runs at once.
                            if (Build.VERSION.SDK_INT < 29
                                    && g0.o.f(mainActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                // Only one deferred gallery save can wait at a time, shared by
                                // saveImage, saveShareImage and saveGif, so a second one gets
                                // gallery_busy instead of overwriting the first request's bytes
                                // and callback.
                                if (mainActivity.pendingGalleryResult != null) {
                                    ((p8.ResultCallback) bridgeListener).error("gallery_busy", "Another gallery save is already waiting", null);
                                    return;
                                }
                                // Keep the save request until the storage permission result arrives
                                mainActivity.pendingGalleryResult = (p8.ResultCallback) bridgeListener;
                                mainActivity.pendingGalleryBytes = bytes;
                                mainActivity.pendingGalleryFileName = fileName;
                                mainActivity.pendingGalleryMimeType = mimeType;
                                // The GIF flag is false on both image paths; only saveGif sets it
                                // true.
                                mainActivity.pendingGalleryIsGif = false;
                                // The activity's storagePermissionRequestCode identifies this
                                // request when the permission result comes back.
                                g0.o.A(mainActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, mainActivity.storagePermissionRequestCode);
                                return;
                            }
                            try {
                                // The string returned by saveImageToGallery becomes the success
                                // value; any exception becomes gallery_write_failed with its
                                // message.
                                String saved = mainActivity.saveImageToGallery(fileName, mimeType, bytes);
                                ((p8.ResultCallback) bridgeListener).success(saved);
                                return;
                            } catch (Exception e) {
                                ((p8.ResultCallback) bridgeListener).error("gallery_write_failed", e.getMessage(), null);
                                return;
                            }
                        }
                        ((p8.ResultCallback) bridgeListener).error("missing_gallery_image", "Image bytes and file name are required", null);
                        return;
                    }
                    case "saveVideo": {
                        // Videos are saved from a file path, and unlike the image paths no
                        // permission deferral happens here, even below API level 29.
                        String path = (String) methodCall.argument("path");
                        if (path != null && !y9.g_2.W(path)) {
                            try {
                                // The returned string is passed back on success; exceptions become
                                // gallery_video_write_failed.
                                String saved = mainActivity.saveVideoToGallery(new File(path));
                                ((p8.ResultCallback) bridgeListener).success(saved);
                                return;
                            } catch (Exception e) {
                                ((p8.ResultCallback) bridgeListener).error("gallery_video_write_failed", e.getMessage(), null);
                                return;
                            }
                        }
                        ((p8.ResultCallback) bridgeListener).error("missing_gallery_video", "Video path is required", null);
                        return;
                    }
                    // Same flow as saveImage, but the type is always image/png whatever the file
                    // name, e.g. "share.jpg" is still saved with image/png.
                    case "saveShareImage": {
                        byte[] bytes = (byte[]) methodCall.argument("bytes");
                        String fileName = (String) methodCall.argument("fileName");
                        if (bytes != null && bytes.length != 0 && fileName != null && !y9.g_2.W(fileName)) {
                            if (Build.VERSION.SDK_INT < 29
                                    && g0.o.f(mainActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                if (mainActivity.pendingGalleryResult != null) {
                                    ((p8.ResultCallback) bridgeListener).error("gallery_busy", "Another gallery save is already waiting", null);
                                    return;
                                }
                                mainActivity.pendingGalleryResult = (p8.ResultCallback) bridgeListener;
                                mainActivity.pendingGalleryBytes = bytes;
                                mainActivity.pendingGalleryFileName = fileName;
                                mainActivity.pendingGalleryMimeType = "image/png";
                                mainActivity.pendingGalleryIsGif = false;
                                g0.o.A(mainActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, mainActivity.storagePermissionRequestCode);
                                return;
                            }
                            try {
                                String saved = mainActivity.saveImageToGallery(fileName, "image/png", bytes);
                                ((p8.ResultCallback) bridgeListener).success(saved);
                                return;
                            } catch (Exception e) {
                                ((p8.ResultCallback) bridgeListener).error("gallery_write_failed", e.getMessage(), null);
                                return;
                            }
                        }
                        ((p8.ResultCallback) bridgeListener).error("missing_gallery_image", "Share image bytes and file name are required", null);
                        return;
                    }
                    // Same deferral as the image paths, but the write goes through
                    // saveGifToGallery, and a failure is reported as gallery_gif_write_failed.
                    case "saveGif": {
                        byte[] bytes = (byte[]) methodCall.argument("bytes");
                        String fileName = (String) methodCall.argument("fileName");
                        if (bytes != null && bytes.length != 0 && fileName != null && !y9.g_2.W(fileName)) {
                            if (Build.VERSION.SDK_INT < 29
                                    && g0.o.f(mainActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                if (mainActivity.pendingGalleryResult != null) {
                                    ((p8.ResultCallback) bridgeListener).error("gallery_busy", "Another gallery save is already waiting", null);
                                    return;
                                }
                                mainActivity.pendingGalleryResult = (p8.ResultCallback) bridgeListener;
                                mainActivity.pendingGalleryBytes = bytes;
                                mainActivity.pendingGalleryFileName = fileName;
                                mainActivity.pendingGalleryMimeType = "image/gif";
                                // The only place the pending GIF flag is set true.
                                mainActivity.pendingGalleryIsGif = true;
                                g0.o.A(mainActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, mainActivity.storagePermissionRequestCode);
                                return;
                            }
                            try {
                                String saved = mainActivity.saveGifToGallery(fileName, bytes);
                                ((p8.ResultCallback) bridgeListener).success(saved);
                                return;
                            } catch (Exception e) {
                                ((p8.ResultCallback) bridgeListener).error("gallery_gif_write_failed", e.getMessage(), null);
                                return;
                            }
                        }
                        ((p8.ResultCallback) bridgeListener).error("missing_gallery_gif", "GIF bytes and file name are required", null);
                        return;
                    }
                    // Any other method name reaches notImplemented after the switch.
                    default:
                        break;
                }
                ((p8.ResultCallback) bridgeListener).notImplemented();
                return;
            }
            // Video channel: a duration lookup, a transcoding name that is never served, and the
            // launch of the capture activity.
            case 4: {
                MainActivity mainActivity3 = this.activity;
                String str4 = methodCall.method;
                if (str4.equals("getDurationMs")) {
                    String str5 = (String) methodCall.argument("path");
                    // A missing path, or one rejected by the helper check, fails before any
                    // retriever is created.
                    if (str5 == null || y9.g_2.W(str5)) {
                        ((p8.ResultCallback) bridgeListener).error("missing_video_path", "Video path is required", null);
                        return;
                    }
                    // A new retriever is made per call and released in finally, so it is freed
                    // whether reading succeeds or throws.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    Long lA = null;
                    try {
                        mediaMetadataRetriever.setDataSource(str5);
                        // A null metadata string or any exception leaves lA null, so the reply is
                        // success(null) rather than an error.
                        String strExtractMetadata = mediaMetadataRetriever.extractMetadata(9);
                        if (strExtractMetadata != null) {
                            lA = y9.n_2.P(strExtractMetadata);
                        }
                    } catch (Exception unused) {
                        // unreadable media: the duration is reported as null
                    } finally {
                        try {
                            // Release errors are ignored so they cannot replace the reply already
                            // decided.
                            mediaMetadataRetriever.release();
                        } catch (Exception unused2) {
                        }
                    }
                    ((p8.ResultCallback) bridgeListener).success(lA);
                    return;
                }
                if (str4.equals("transcodeToWebm")) {
                    ((p8.ResultCallback) bridgeListener).notImplemented();
                    return;
                }
                if (str4.equals("captureLowQualityVideo")) {
                    // Only one capture can be outstanding, tracked by pendingVideoResult.
                    if (mainActivity3.pendingVideoResult != null) {
                        ((p8.ResultCallback) bridgeListener).error("video_capture_busy", "Another video capture is already in progress", null);
                        return;
                    }
                    Number number = (Number) methodCall.argument("maxDurationMs");
                    // Missing arguments fall back to the activity's maxVideoDurationMs and
                    // maxFileSizeBytes values.
                    long maxDurationMs = number != null ? number.longValue() : mainActivity3.maxVideoDurationMs;
                    // at least one second of recording
                    long clampedDurationMs = maxDurationMs < 1000L ? 1000L : maxDurationMs;
                    Number number2 = (Number) methodCall.argument("maxBytes");
                    long jLongValue2 = number2 != null ? number2.longValue() : mainActivity3.maxFileSizeBytes;
                    // The duration extra is in whole seconds with truncation: 500 ms is raised to
                    // 1000 and sent as 1, and 2500 ms is sent as 2; maxBytes is passed on without
                    // any limit.
                    Intent intentPutExtra2 = new Intent(mainActivity3, (Class<?>) ActionVideoCaptureActivity.class)
                            .putExtra("max_duration_seconds", (int) (clampedDurationMs / 1000L))
                            .putExtra("max_bytes", jLongValue2);
                    p8.ResultCallback videoResult = (p8.ResultCallback) bridgeListener;
                    // The slot is set before launching, so a failed launch must clear it, as the
                    // catch does, or every later capture would get video_capture_busy.
                    mainActivity3.pendingVideoResult = videoResult;
                    try {
                        mainActivity3.startActivityForResult(intentPutExtra2, mainActivity3.videoCaptureRequestCode);
                        return;
                    } catch (Exception e) {
                        mainActivity3.pendingVideoResult = null;
                        videoResult.error("video_capture_failed", e.getMessage(), null);
                        return;
                    }
                }
                ((p8.ResultCallback) bridgeListener).notImplemented();
                return;
            }
            case 5:
                // All calls for this kind go to MainActivity.handleMethodCall with the activity,
                // the call and the callback.
                MainActivity.handleMethodCall(this.activity, methodCall, (p8.ResultCallback) bridgeListener);
                return;
            // Native image channel for kinds outside 0 to 5; picking, analysis and live capture
            // all read the same four mode flags, each defaulting to false.
            default: {
                MainActivity mainActivity4 = this.activity;
                String str6 = methodCall.method;
                if (str6.equals("pickPhotoAndAnalyze")) {
                    Boolean bool = (Boolean) methodCall.argument("fullRingMode");
                    boolean zBooleanValue = bool != null ? bool.booleanValue() : false;
                    Boolean bool2 = (Boolean) methodCall.argument("halfRingNoMorphologyMode");
                    boolean zBooleanValue2 = bool2 != null ? bool2.booleanValue() : false;
                    Boolean bool3 = (Boolean) methodCall.argument("halfRingSixRingMode");
                    boolean zBooleanValue3 = bool3 != null ? bool3.booleanValue() : false;
                    Boolean bool4 = (Boolean) methodCall.argument("ringMaskThrough05Mode");
                    boolean zBooleanValue4 = bool4 != null ? bool4.booleanValue() : false;
                    // Picker and live capture share one busy guard: either pending slot being set
                    // blocks both, so only one native image request runs at a time.
                    if (mainActivity4.pendingPhotoResult != null || mainActivity4.pendingCaptureResult != null) {
                        ((p8.ResultCallback) bridgeListener).error("native_photo_picker_busy", "Native image request is already running", null);
                        return;
                    }
                    p8.ResultCallback resultCallback6 = (p8.ResultCallback) bridgeListener;
                    // The callback and flags wait on the activity while the picker is open; a
                    // launch failure resets all five so the guard does not stay set.
                    mainActivity4.pendingPhotoResult = resultCallback6;
                    mainActivity4.pendingPhotoFlagA = zBooleanValue;
                    mainActivity4.pendingPhotoFlagB = zBooleanValue2;
                    mainActivity4.pendingPhotoFlagC = zBooleanValue3;
                    mainActivity4.pendingPhotoFlagD = zBooleanValue4;
                    try {
                        Intent intentPutExtra3 = Build.VERSION.SDK_INT >= 33 ? new Intent("android.provider.action.PICK_IMAGES").setType("image/*").addFlags(1) : new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("image/*").addFlags(1);
                        mainActivity4.startActivityForResult(intentPutExtra3, mainActivity4.photoPickerRequestCode);
                        return;
                    } catch (Exception e11) {
                        mainActivity4.pendingPhotoResult = null;
                        mainActivity4.pendingPhotoFlagA = false;
                        mainActivity4.pendingPhotoFlagB = false;
                        mainActivity4.pendingPhotoFlagC = false;
                        mainActivity4.pendingPhotoFlagD = false;
                        resultCallback6.error("native_photo_picker_launch_failed", e11.getMessage(), null);
                        return;
                    }
                }
                // Direct analysis of supplied bytes: only emptiness is checked, with no busy guard
                // or pending slot, and the task is not added to activeRecognitions.
                if (str6.equals("analyze")) {
                    byte[] bArr = (byte[]) methodCall.argument("imageBytes");
                    Boolean bool5 = (Boolean) methodCall.argument("fullRingMode");
                    boolean zBooleanValue5 = bool5 != null ? bool5.booleanValue() : false;
                    Boolean bool6 = (Boolean) methodCall.argument("halfRingNoMorphologyMode");
                    boolean zBooleanValue6 = bool6 != null ? bool6.booleanValue() : false;
                    Boolean bool7 = (Boolean) methodCall.argument("halfRingSixRingMode");
                    boolean zBooleanValue7 = bool7 != null ? bool7.booleanValue() : false;
                    Boolean bool8 = (Boolean) methodCall.argument("ringMaskThrough05Mode");
                    boolean zBooleanValue8 = bool8 != null ? bool8.booleanValue() : false;
                    if (bArr == null || bArr.length == 0) {
                        ((p8.ResultCallback) bridgeListener).error("missing_image", "Image bytes are required", null);
                        return;
                    }
                    p8.ResultCallback analyzeResult = (p8.ResultCallback) bridgeListener;
                    // ringMaskThrough05Mode goes first in the task constructor, while in the
                    // live-capture extras it comes last; all four are plain booleans, so swapped
                    // positions would still compile.
                    mainActivity4.startRecognition(analyzeResult, new AsyncYoloFastTask(zBooleanValue8, mainActivity4, bArr, zBooleanValue5, zBooleanValue6, zBooleanValue7, analyzeResult));
                    return;
                }
                if (str6.equals("captureTargetLivePhoto")) {
                    Boolean bool9 = (Boolean) methodCall.argument("fullRingMode");
                    boolean zBooleanValue9 = bool9 != null ? bool9.booleanValue() : false;
                    Boolean bool10 = (Boolean) methodCall.argument("halfRingNoMorphologyMode");
                    boolean zBooleanValue10 = bool10 != null ? bool10.booleanValue() : false;
                    Boolean bool11 = (Boolean) methodCall.argument("halfRingSixRingMode");
                    boolean zBooleanValue11 = bool11 != null ? bool11.booleanValue() : false;
                    Boolean bool12 = (Boolean) methodCall.argument("ringMaskThrough05Mode");
                    boolean zBooleanValue12 = bool12 != null ? bool12.booleanValue() : false;
                    // Uses the same guard as the picker but with its own error code,
                    // native_camera_busy.
                    if (mainActivity4.pendingPhotoResult != null || mainActivity4.pendingCaptureResult != null) {
                        ((p8.ResultCallback) bridgeListener).error("native_camera_busy", "Native image request is already running", null);
                        return;
                    }
                    p8.ResultCallback resultCallback7 = (p8.ResultCallback) bridgeListener;
                    mainActivity4.pendingCaptureResult = resultCallback7;
                    mainActivity4.pendingCaptureFlagA = zBooleanValue9;
                    mainActivity4.pendingCaptureFlagB = zBooleanValue10;
                    mainActivity4.pendingCaptureFlagC = zBooleanValue11;
                    mainActivity4.pendingCaptureFlagD = zBooleanValue12;
                    try {
                        // The four flags travel as intent extras, and returnCaptureToCaller is
                        // always true from this path.
                        Intent intentPutExtra4 = new Intent(mainActivity4, (Class<?>) NativePaperRegionLiveActivity.class).putExtra("fullRingMode", zBooleanValue9).putExtra("halfRingNoMorphologyMode", zBooleanValue10).putExtra("halfRingSixRingMode", zBooleanValue11).putExtra("returnCaptureToCaller", true).putExtra("ringMaskThrough05Mode", zBooleanValue12);
                        mainActivity4.startActivityForResult(intentPutExtra4, mainActivity4.liveCaptureRequestCode);
                        return;
                    } catch (Throwable th2) {
                        mainActivity4.pendingCaptureResult = null;
                        mainActivity4.pendingCaptureFlagA = false;
                        mainActivity4.pendingCaptureFlagB = false;
                        mainActivity4.pendingCaptureFlagC = false;
                        mainActivity4.pendingCaptureFlagD = false;
                        resultCallback7.error("target_live_launch_failed", th2.getMessage(), null);
                        return;
                    }
                }
                ((p8.ResultCallback) bridgeListener).notImplemented();
                return;
            }
        }
    }
}
