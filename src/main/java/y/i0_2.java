package y;

import android.util.Log;
import android.view.View;

import app.vision.AsyncArrowImpactGeometryFrame;
import app.vision.AsyncArrowImpactResult;
import app.vision.AsyncYoloSnapshot;
import app.vision.CombinedRingMaskFrame;
import app.vision.LiveUiTask;
import app.vision.PaperRegionFrame;
import app.vision.QuadDetector;
import app.vision.RecognitionStatusUpdater;
import app.vision.TargetCameraView;

import com.welbedor.app.NativePaperRegionLiveActivity;

import org.opencv.core.Mat;

import util.CameraFrame;
import util.ImageAnalyzer;

/**
 * The app's merged camera analyzers; kind 2 serves TargetCameraView, kind 3
 * NativePaperRegionLiveActivity. Each frame is turned into the square BGR image, the paper region
 * is found on the analysis thread, its 640x640 model input goes to the impact worker, and the frame
 * with the latest impacts is shown. The camera frame is always closed.
 */
public final class i0_2 implements ImageAnalyzer {
    public final int kind;
    public final Object host;

    public i0_2(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void analyze(CameraFrame image) {
        try {
            if (this.kind == 2) {
                analyzeTargetFrame((TargetCameraView) this.host, (u1_2) image);
            } else {
                analyzeLiveFrame((NativePaperRegionLiveActivity) this.host, (u1_2) image);
            }
        } finally {
            image.close();
        }
    }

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
            long session = view.sessionId;
            view.mainExecutor.execute(() -> {
                if (view.disposed || view.capturing || session != view.sessionId) {
                    return;
                }
                view.overlayView.setPaperRegion(shown);
                view.hasQuad = shown.hasQuad;
                view.isEllipseEstimate = shown.hasQuad && shown.status.contains("椭圆估算兜底");
                view.impactCount = shown.impactPoints.length / 2;
                view.analysisWidth = shown.imageWidth;
                view.analysisHeight = shown.imageHeight;
                view.pushState(false);
            });
        } catch (Throwable e) {
            Log.w("FormalFullRingTiming", "Frame analysis failed", e);
        }
    }

    public static void analyzeLiveFrame(NativePaperRegionLiveActivity activity, u1_2 frame) {
        if (activity.resultReady) {
            return;
        }
        long startedNanos = System.nanoTime();
        try {
            Mat square = activity.cropAndResize(activity.yuvToMat(frame));
            if (activity.isTestMode()) {
                CombinedRingMaskFrame masks = activity.getPipeline().analyze(square);
                if (masks != null) {
                    activity.runOnUiThread(() -> {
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
                activity.imageAlgoMs = NativePaperRegionLiveActivity.smoothValue(activity.imageAlgoMs, (System.nanoTime() - startedNanos) / 1000000.0d);
                if (geometry.modelInput != null) {
                    activity.onFrame(startedNanos, geometry.modelInput);
                }
                snapshot = activity.buildSnapshot(geometry.frame.hasQuad);
                shown = QuadDetector.withFittedPath(geometry.frame, snapshot.result);
            } else {
                shown = activity.getPipeline().detectFrame(square, (Boolean) activity.lazyAnalyzer.a(), activity.isShowOverlay(), activity.isShowDebug(), true);
                double totalMs = (System.nanoTime() - startedNanos) / 1000000.0d;
                activity.imageAlgoMs = NativePaperRegionLiveActivity.smoothValue(activity.imageAlgoMs, totalMs - shown.impactTotalMs);
                activity.pointInferenceMs = NativePaperRegionLiveActivity.smoothValue(activity.pointInferenceMs, shown.impactInferenceMs);
                activity.pointTotalMs = NativePaperRegionLiveActivity.smoothValue(activity.pointTotalMs, shown.impactTotalMs);
                if (shown.impactTotalMs > 0L) {
                    activity.pointModelFps = NativePaperRegionLiveActivity.smoothValue(activity.pointModelFps, totalMs);
                }
            }
            activity.frameMs = NativePaperRegionLiveActivity.smoothValue(activity.frameMs, (System.nanoTime() - startedNanos) / 1000000.0d);
            activity.runOnUiThread(new LiveUiTask(activity, shown, activity.buildStatusText(shown, snapshot), 1));
        } catch (Throwable e) {
            activity.runOnUiThread(new RecognitionStatusUpdater(activity, e, 0));
        }
    }
}
