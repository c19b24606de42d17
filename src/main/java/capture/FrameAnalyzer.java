/*
 * Routes each camera frame, by kind, to one of three paths that write straight into their host's
 * fields. The delay line updates counters, the frame queue and rate figures on the analysis
 * thread. The target and live paths do their image work on that thread and post only the finished
 * PaperRegionFrame, or masks, to the main or UI thread. analyze closes the frame in a finally
 * block after the chosen path returns, so no path may keep the image: the posted lambdas capture
 * only derived values. displayedAtLastUpdate is the analyzer's only state of its own, and only
 * kind 1 uses it.
 */
package capture;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import app.vision.AsyncArrowImpactGeometryFrame;
import app.vision.AsyncArrowImpactResult;
import app.vision.AsyncYoloSnapshot;
import app.vision.BufferedFrame;
import app.vision.CombinedRingMaskFrame;
import app.vision.DelayedCameraPlatformView;
import app.vision.LiveUiTask;
import app.vision.PaperRegionFrame;
import app.vision.QuadDetector;
import app.vision.RecognitionStatusUpdater;
import app.vision.TargetCameraView;
import com.welbedor.app.NativePaperRegionLiveActivity;
import org.opencv.core.Mat;
import y.u1_2;
import util.CameraFrame;
import util.ImageAnalyzer;

/**
 * The app's merged camera analyzers (y.i0_2 is the same group under another name). Kind 1 feeds
 * DelayedCameraPlatformView's delay line: a frame is sampled at most 15 times a second as a JPEG
 * into the frame queue, and once frames in the queue are delaySeconds old the newest of them is
 * decoded and offered for display (older ones due at the same time collapse into it). Kind 2 serves
 * TargetCameraView, kind 3 NativePaperRegionLiveActivity: each frame is turned into the square BGR
 * image, the paper region is found on the analysis thread, its 640x640 model input goes to the
 * impact worker, and the frame with the latest impacts is shown. The camera frame is always closed.
 */
public class FrameAnalyzer implements ImageAnalyzer {
    /**
     * Integer division gives 66,666,666 ns, about 66.7 ms. From a 30 fps camera, about every
     * second frame is sampled.
     */
    public static final long SAMPLE_INTERVAL_NS = 1000000000L / 15;
    /**
     * Rates are recomputed once at least one second of camera time has passed since the last
     * update.
     */
    public static final long FPS_INTERVAL_NS = 1000000000L;

    /**
     * Any kind other than 1 and 2 takes the live-activity path.
     */
    public final int kind;
    /**
     * Cast per kind inside analyze. A host of the wrong type throws ClassCastException there, and
     * the frame is still closed.
     */
    public final Object host;
    /** pendingFrameCount at the last rate update; startedFrameCount holds sampledFrames then. */
    public long displayedAtLastUpdate;

    public FrameAnalyzer(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void analyze(CameraFrame image) {
        try {
            if (this.kind == 1) {
                delayFrame((DelayedCameraPlatformView) this.host, image);
            } else if (this.kind == 2) {
                analyzeTargetFrame((TargetCameraView) this.host, (u1_2) image);
            } else {
                analyzeLiveFrame((NativePaperRegionLiveActivity) this.host, (u1_2) image);
            }
        } finally {
            // Runs even when a path or a cast throws, so every frame is released exactly once,
            // here.
            image.close();
        }
    }

    /**
     * Any throwable is caught and passed to reportError with the "frame" tag, so one bad frame
     * does not stop later ones. Counters already bumped for that frame stay as they are.
     */
    private void delayFrame(DelayedCameraPlatformView view, CameraFrame image) {
        try {
            if (view.closed) {
                return;
            }
            // All intervals below use the frame's own timestamp, so they measure camera time, not
            // wall time.
            long now = image.imageInfo.getTimestamp();
            view.cameraFramesSeen++;
            view.lastCameraNs = now;
            // Zero means no frame has been seen yet. The first frame starts both the session clock
            // and the first rate window.
            if (view.startTimeNs == 0L) {
                view.startTimeNs = now;
                view.lastFpsUpdateNs = now;
            }
            // A lastSampleNs of 0 forces the first frame to be sampled. Example: last sample at
            // 1,000,000,000 ns; a frame at 1,050,000,000 is 50 ms later, below 66,666,666, so it
            // only counts as skipped. A frame at 1,070,000,000 is sampled.
            if (view.lastSampleNs != 0L && now - view.lastSampleNs < SAMPLE_INTERVAL_NS) {
                view.skippedInputFrames++;
            } else {
                // Only sampled frames pay for JPEG encoding. The rotation is stored with the bytes
                // because the camera frame is closed long before this copy is shown.
                byte[] jpeg = view.yuvToJpeg((capture.CameraFrame) image);
                view.frameQueue.addLast(new BufferedFrame(now, jpeg, image.imageInfo.getRotationDegrees()));
                view.sampledFrames++;
                view.lastSampleNs = now;
            }
            BufferedFrame due = null;
            // Pops every frame at least delayNs old, so only the newest due frame survives and
            // each earlier one counts as collapsed. Example: delayNs is 2 s, the queue holds
            // frames at 0.00, 0.07 and 2.05 s, and now is 2.08 s. Then 0.00 collapses into 0.07,
            // which is shown, and 2.05 stays queued.
            while (!view.frameQueue.isEmpty() && now - ((BufferedFrame) view.frameQueue.peekFirst()).timestampNs >= view.delayNs) {
                if (due != null) {
                    view.collapsedBufferedFrames++;
                }
                due = (BufferedFrame) view.frameQueue.pollFirst();
            }
            // Age of the oldest frame still waiting, 0 when the queue is empty. In the example
            // above it is 0.03 s.
            view.bufferedSeconds = view.frameQueue.isEmpty() ? 0.0d
                    : (now - ((BufferedFrame) view.frameQueue.peekFirst()).timestampNs) / 1.0e9d;
            if (due != null) {
                // Only the frame about to be offered is decoded. pendingFrameCount counts these
                // offers and feeds displayFps.
                Bitmap bitmap = DelayedCameraPlatformView.decodeFrame(due);
                view.pendingFrameCount++;
                view.offerBitmap(bitmap);
            }
            // Rates are frame deltas over the exact elapsed span, not a nominal second. Example:
            // 16 new samples and 14 offers over 1.05 s give sampleFps about 15.24 and displayFps
            // about 13.33. Both counters then become the new baselines.
            if (now - view.lastFpsUpdateNs >= FPS_INTERVAL_NS) {
                double seconds = (now - view.lastFpsUpdateNs) / 1.0e9d;
                view.sampleFps = (view.sampledFrames - view.startedFrameCount) / seconds;
                view.displayFps = (view.pendingFrameCount - this.displayedAtLastUpdate) / seconds;
                view.startedFrameCount = view.sampledFrames;
                this.displayedAtLastUpdate = view.pendingFrameCount;
                view.lastFpsUpdateNs = now;
            }
        } catch (Throwable e) {
            // Falls back to the class's simple name when the exception has no message.
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            view.reportError(message, "frame", e);
        }
    }

    /**
     * Frames are dropped while the view is disposed or capturing a photo. The scan runs
     * synchronously, and its model input, when present, goes to analyzeFrame. The impacts drawn
     * come from getCachedResult, not from this call's model input.
     */
    public static void analyzeTargetFrame(TargetCameraView view, u1_2 frame) {
        if (view.disposed || view.capturing) {
            return;
        }
        try {
            Mat square = view.cropToSquare(view.imageProxyToBgr(frame));
            AsyncArrowImpactGeometryFrame geometry = view.primaryFrameSource.detectWithOverlay(square, view.halfRing, view.innerSixHalfRing);
            if (geometry.modelInput != null) {
                view.analyzeFrame(geometry.modelInput);
            }
            AsyncArrowImpactResult impacts = view.getCachedResult(geometry.frame.hasQuad);
            PaperRegionFrame shown = view.trimResult(QuadDetector.withFittedPath(geometry.frame, impacts));
            // Read on the analysis thread and compared again on the main thread. A result computed
            // before a session change, a capture or a dispose is then dropped instead of drawn.
            long session = view.sessionId;
            view.mainExecutor.execute(() -> {
                if (view.disposed || view.capturing || session != view.sessionId) {
                    return;
                }
                view.overlayView.setPaperRegion(shown);
                view.hasQuad = shown.hasQuad;
                view.isEllipseEstimate = shown.hasQuad && shown.status.contains("椭圆估算兜底");
                // impactPoints is read as flat coordinate pairs, so 6 values mean 3 impacts.
                view.impactCount = shown.impactPoints.length / 2;
                view.analysisWidth = shown.imageWidth;
                view.analysisHeight = shown.imageHeight;
                view.pushState(false);
            });
        } catch (Throwable e) {
            // Failures are only logged. No state is pushed, so the overlay keeps the last frame
            // that succeeded.
            Log.w("FormalFullRingTiming", "Frame analysis failed", e);
        }
    }

    /**
     * Stops once a result is ready. Test mode only shows ring masks and returns before any timing
     * is recorded. Live mode hands the model input to onFrame and draws the snapshot's result.
     * Otherwise detectFrame does detection and impacts in one call, and its impact times are split
     * out of the total.
     */
    public static void analyzeLiveFrame(NativePaperRegionLiveActivity activity, u1_2 frame) {
        if (activity.resultReady) {
            return;
        }
        // Base of every timing figure below; it is also handed to onFrame with the model input.
        long startedNanos = System.nanoTime();
        try {
            Mat square = activity.cropAndResize(activity.yuvToMat(frame));
            if (activity.isTestMode()) {
                CombinedRingMaskFrame masks = activity.getPipeline().analyze(square);
                if (masks != null) {
                    activity.runOnUiThread(() -> {
                        // Checked again on the UI thread, because a result may have become ready,
                        // or the result layer been shown, after the masks were computed.
                        if (!activity.resultReady && activity.resultLayer.getVisibility() != View.VISIBLE) {
                            activity.overlayView.setCombinedRingMask(masks);
                        }
                    });
                }
                return;
            }
            PaperRegionFrame shown;
            AsyncYoloSnapshot snapshot = null;
            if (activity.isLiveEnabled()) {
                AsyncArrowImpactGeometryFrame geometry = activity.getPipeline().detectWithOverlay(square, activity.isShowOverlay(), activity.isShowDebug());
                // Here the image time covers conversion, crop and geometry detection, measured
                // before onFrame runs.
                activity.imageAlgoMs = NativePaperRegionLiveActivity.smoothValue(activity.imageAlgoMs, (System.nanoTime() - startedNanos) / 1000000.0d);
                if (geometry.modelInput != null) {
                    activity.onFrame(startedNanos, geometry.modelInput);
                }
                snapshot = activity.buildSnapshot(geometry.frame.hasQuad);
                shown = QuadDetector.withFittedPath(geometry.frame, snapshot.result);
            } else {
                shown = activity.getPipeline().detectFrame(square, (Boolean) activity.lazyAnalyzer.a(), activity.isShowOverlay(), activity.isShowDebug(), true);
                double totalMs = (System.nanoTime() - startedNanos) / 1000000.0d;
                // detectFrame's time includes the impact work, so impactTotalMs is subtracted to
                // leave image-only time. Example: 48 ms total with 30 ms of impacts gives 18 ms.
                activity.imageAlgoMs = NativePaperRegionLiveActivity.smoothValue(activity.imageAlgoMs, totalMs - shown.impactTotalMs);
                activity.pointInferenceMs = NativePaperRegionLiveActivity.smoothValue(activity.pointInferenceMs, shown.impactInferenceMs);
                activity.pointTotalMs = NativePaperRegionLiveActivity.smoothValue(activity.pointTotalMs, shown.impactTotalMs);
                // The model period moves only on frames where impact work actually ran, so frames
                // without inference don't shorten it.
                if (shown.impactTotalMs > 0L) {
                    activity.pointModelPeriodMs = NativePaperRegionLiveActivity.smoothValue(activity.pointModelPeriodMs, totalMs);
                }
            }
            // Covers every step of the branch taken, but not the UI post that follows.
            activity.frameMs = NativePaperRegionLiveActivity.smoothValue(activity.frameMs, (System.nanoTime() - startedNanos) / 1000000.0d);
            activity.runOnUiThread(new LiveUiTask(activity, shown, activity.buildStatusText(shown, snapshot), 1));
        } catch (Throwable e) {
            // Any failure, from the pipeline or a cast, is reported on the UI thread. The frame is
            // still closed by analyze.
            activity.runOnUiThread(new RecognitionStatusUpdater(activity, e, 0));
        }
    }
}
