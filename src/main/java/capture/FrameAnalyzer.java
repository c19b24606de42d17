package capture;

import android.graphics.Bitmap;

import app.vision.BufferedFrame;
import app.vision.DelayedCameraPlatformView;

import util.CameraFrame;
import util.ImageAnalyzer;

/**
 * The app's merged camera analyzers; kind 1 feeds DelayedCameraPlatformView's delay line: a frame
 * is sampled at most 15 times a second as a JPEG into the frame queue, and once frames in the
 * queue are delaySeconds old the newest of them is decoded and offered for display (older ones
 * due at the same time collapse into it). The camera frame is always closed.
 */
public final class FrameAnalyzer implements ImageAnalyzer {
    public static final long SAMPLE_INTERVAL_NS = 1000000000L / 15;
    public static final long FPS_INTERVAL_NS = 1000000000L;

    public final int kind;
    public final DelayedCameraPlatformView view;
    /** pendingFrameCount at the last rate update; startedFrameCount holds sampledFrames then. */
    public long displayedAtLastUpdate;

    public FrameAnalyzer(int kind, DelayedCameraPlatformView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void analyze(CameraFrame image) {
        DelayedCameraPlatformView view = this.view;
        try {
            if (view.closed) {
                return;
            }
            long now = image.imageInfo.getTimestamp();
            view.cameraFramesSeen++;
            view.lastCameraNs = now;
            if (view.startTimeNs == 0L) {
                view.startTimeNs = now;
                view.lastFpsUpdateNs = now;
            }
            if (view.lastSampleNs != 0L && now - view.lastSampleNs < SAMPLE_INTERVAL_NS) {
                view.skippedInputFrames++;
            } else {
                byte[] jpeg = view.yuvToJpeg((capture.CameraFrame) image);
                view.frameQueue.addLast(new BufferedFrame(now, jpeg, image.imageInfo.getRotationDegrees()));
                view.sampledFrames++;
                view.lastSampleNs = now;
            }
            BufferedFrame due = null;
            while (!view.frameQueue.isEmpty() && now - ((BufferedFrame) view.frameQueue.peekFirst()).timestampNs >= view.delayNs) {
                if (due != null) {
                    view.collapsedBufferedFrames++;
                }
                due = (BufferedFrame) view.frameQueue.pollFirst();
            }
            view.bufferedSeconds = view.frameQueue.isEmpty() ? 0.0d
                    : (now - ((BufferedFrame) view.frameQueue.peekFirst()).timestampNs) / 1.0e9d;
            if (due != null) {
                Bitmap bitmap = DelayedCameraPlatformView.decodeFrame(due);
                view.pendingFrameCount++;
                view.offerBitmap(bitmap);
            }
            if (now - view.lastFpsUpdateNs >= FPS_INTERVAL_NS) {
                double seconds = (now - view.lastFpsUpdateNs) / 1.0e9d;
                view.sampleFps = (view.sampledFrames - view.startedFrameCount) / seconds;
                view.displayFps = (view.pendingFrameCount - this.displayedAtLastUpdate) / seconds;
                view.startedFrameCount = view.sampledFrames;
                this.displayedAtLastUpdate = view.pendingFrameCount;
                view.lastFpsUpdateNs = now;
            }
        } catch (Throwable e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            view.reportError(message, "frame", e);
        } finally {
            image.close();
        }
    }
}
