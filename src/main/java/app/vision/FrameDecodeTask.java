/*
 * Runnable with two modes chosen by constructor. Mode 0 decodes the frame at positionMs from a
 * video path into preview JPEG bytes using the handler's cached MediaMetadataRetriever. It then
 * posts the bytes, or null on any failure, to the handler's mainHandler. Mode 1 forwards a map to
 * the handler's listener only if the handler is not disposed, its generation still equals the
 * value captured at creation, and the cancel token returns true.
 */
package app.vision;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.util.Map;

import kotlin.Result;

import app.task.DispatchRunnable;
import app.vision.events.EventListener;
import callbacks.EventCallback;
import recording.CodecStateMapper;
import shared.ResultCallback;

public class FrameDecodeTask implements Runnable {
    // 0: decode a preview frame; otherwise: deliver an event if still current
    public final int kind;
    /**
     * Holds a ResultCallback in mode 0 and the event map in mode 1.
     */
    public final Object callback;
    public final PoseVideoHandler decoder;
    /**
     * A frame position in milliseconds in mode 0; in mode 1, the generation number the event
     * belongs to.
     */
    public final long positionMs;
    /**
     * The video path in mode 0; the EventCallback checked before delivery in mode 1.
     */
    public final Object source;

    public FrameDecodeTask(PoseVideoHandler poseVideoHandler, String str, long j, ResultCallback resultCallback) {
        this.kind = 0;
        this.decoder = poseVideoHandler;
        this.source = str;
        this.positionMs = j;
        this.callback = resultCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result;
        byte[] jpeg;
        PoseVideoHandler poseVideoHandler = this.decoder;
        long position = this.positionMs;
        Object target = this.callback;
        switch (this.kind) {
            case 0:
                String path = (String) this.source;
                ResultCallback resultCallback = (ResultCallback) target;
                try {
                    if (poseVideoHandler.disposed) {
                        jpeg = null;
                    } else {
                        MediaMetadataRetriever mediaMetadataRetriever = poseVideoHandler.previewRetriever;
                        // The retriever is created and given its data source only on first use,
                        // then kept on the handler for later tasks.
                        if (mediaMetadataRetriever == null) {
                            mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(path);
                            poseVideoHandler.previewRetriever = mediaMetadataRetriever;
                        }
                        Bitmap frame;
                        try {
                            // getFrameAtTime takes microseconds, so 1500 ms becomes 1,500,000.
                            // Option 3 is OPTION_CLOSEST, the nearest frame rather than the
                            // nearest sync frame.
                            frame = mediaMetadataRetriever.getFrameAtTime(position * 1000L, 3);
                        } catch (Throwable th) {
                            Log.w("ArcheryPose", "Preview frame decode failed", th);
                            frame = null;
                        }
                        if (frame != null) {
                            try {
                                jpeg = PoseUtils.encodePreviewJpeg(frame);
                            } finally {
                                // The bitmap is recycled even if encoding throws.
                                PoseUtils.recycleBitmap(frame);
                            }
                        } else {
                            jpeg = null;
                        }
                    }
                    result = jpeg;
                } catch (Throwable th) {
                    result = CodecStateMapper.createFailure(th);
                }
                Throwable failure = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
                if (failure != null) {
                    Log.w("ArcheryPose", "Preview frame failed", failure);
                }
                // A failure result is turned into null, so the callback receives either JPEG bytes
                // or null.
                byte[] frameJpeg = (byte[]) (!(result instanceof Result.Failure) ? result : null);
                poseVideoHandler.mainHandler.post(new DispatchRunnable(poseVideoHandler, resultCallback, frameJpeg, 28));
                break;
            default:
                // A task queued for generation 4 is dropped once generation has moved on to 5.
                if (!poseVideoHandler.disposed && position == poseVideoHandler.generation && ((Boolean) ((EventCallback) this.source).invoke()).booleanValue()) {
                    EventListener eventListener = poseVideoHandler.listener;
                    if (eventListener != null) {
                        eventListener.onEvent(target);
                    }
                }
                break;
        }
    }

    public FrameDecodeTask(PoseVideoHandler poseVideoHandler, long j, EventCallback cancelToken, Map map) {
        this.kind = 1;
        this.decoder = poseVideoHandler;
        this.positionMs = j;
        this.source = cancelToken;
        this.callback = map;
    }
}
