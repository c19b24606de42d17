/*
 * Runs pose landmark detection on one live camera frame. A frame is dropped when the session is
 * disposed, not ready or on another generation, or when it arrives within 83 ms of the last
 * accepted frame. Otherwise it records buffer diagnostics; decodes, rotates and converts the image
 * through PoseUtils.toArgb8888; rebuilds the landmark engine when needed; copies the bitmap for
 * recording; runs detection; sends a frame event; and posts preview refreshes to the main
 * executor. Failures go to RecognitionFailureTask with the stage that was running, and the finally
 * block frees the bitmaps and closes the camera frame on every path.
 */
package app.vision;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.Log;

import collections.MapBuilder;
import checks.ValueUtils;
import results.ResultFactory;
import tuples.KeyValue;
import util.CameraFrame;
import util.ImageAnalyzer;
import util.ImagePlane;
import util.MessageEvent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Result;
import kotlin.Unit;

public final class FrameAnalyzer implements ImageAnalyzer {

    
    public final LivePoseView session;
    
    /**
     * A frame is processed only while this still equals the session's current generation, so an
     * analyzer left from an earlier camera binding does nothing.
     */
    public final long generation;

    public FrameAnalyzer(LivePoseView session, long generation) {
        this.session = session;
        this.generation = generation;
    }

    @Override
    public final void analyze(CameraFrame imageProxy) {
        LivePoseView session = this.session;
        long generation = this.generation;
        // Names the step in progress. The catch block turns it into the error code, so it must be
        // updated before each step that can throw.
        String recognitionStage = "image";
        // Stage reported when the recording copy fails: "model" once the engine was rebuilt for this frame
        String setupStage = "image";
        // Filled before decoding, so a failure report still carries the frame's size, format and
        // first-plane buffer layout.
        LinkedHashMap<String, Object> frameDiagnostics = new LinkedHashMap<>();
        Bitmap sourceBitmap = null;
        Bitmap rotatedBitmap = null;
        Bitmap argbBitmap = null;
        Object capturedFrame = null;
        // Set when the session went stale after decoding; bitmaps are then freed via PoseUtils
        boolean staleAfterDecode = false;
        try {
            boolean skippedFrame = session.disposed || session.notReady || generation != session.generation;
            if (skippedFrame) {
                return;
            }
            PoseVideoHandler eventSink = session.eventSink;
            if (eventSink.disposed || eventSink.listener == null) {
                return;
            }
            long frameArrivalTime = SystemClock.uptimeMillis();
            // With lastFrameTime at 1000, a frame at 1050 (gap 50) is dropped and one at 1090 (gap
            // 90) is accepted. lastFrameTime moves only on accepted frames, so dropped frames do
            // not push the window forward.
            if (frameArrivalTime - session.lastFrameTime < 83L) {
                return;
            }
            session.lastFrameTime = frameArrivalTime;
            long timestamp = imageProxy.imageInfo.getTimestamp();
            // A non-positive camera timestamp counts as missing. A timestamp of 5,000,000,000
            // becomes 5,000,000 after dividing by 1000, while the fallback multiplies uptime
            // milliseconds by 1000.
            Long sourceTimestamp = timestamp > 0L ? timestamp : null;
            long sourceTimestampUs = sourceTimestamp != null ? sourceTimestamp / 1000L : frameArrivalTime * 1000L;
            frameDiagnostics.put("imageWidth", imageProxy.width);
            frameDiagnostics.put("imageHeight", imageProxy.height);
            frameDiagnostics.put("imageFormat", imageProxy.image.getFormat());
            ImagePlane[] inputPlane = imageProxy.image.getPlanes();
            inputPlane.getClass();
            // An image with no planes leaves the stride and buffer entries out of the diagnostics.
            ImagePlane firstInputPlane = inputPlane.length == 0 ? null : inputPlane[0];
            if (firstInputPlane != null) {
                frameDiagnostics.put("rowStride", firstInputPlane.getRowStride());
                frameDiagnostics.put("pixelStride", firstInputPlane.getPixelStride());
                frameDiagnostics.put("bufferOffset", firstInputPlane.getBuffer().position());
                frameDiagnostics.put("bufferRemaining", firstInputPlane.getBuffer().remaining());
            }

            sourceBitmap = LivePoseView.imageToBitmap(imageProxy);
            int rotationDegrees = imageProxy.imageInfo.getRotationDegrees();
            // With zero rotation the decoded bitmap is reused, so rotatedBitmap and sourceBitmap
            // may be the same object, and the cleanup below checks that identity.
            if (rotationDegrees == 0) {
                rotatedBitmap = sourceBitmap;
            } else {
                int w = sourceBitmap.getWidth();
                int h = sourceBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postRotate((float) rotationDegrees);
                Unit unit = Unit.INSTANCE;
                rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, matrix, true);
            }

            argbBitmap = PoseUtils.toArgb8888(rotatedBitmap);
            // This is checked again because decoding takes time and the session can be disposed or
            // rebound meanwhile. The flag sends cleanup to PoseUtils.recycleBitmap instead of the
            // guarded recycle path.
            if (session.disposed || session.notReady || generation != session.generation) {
                staleAfterDecode = true;
                return;
            }
            // The engine is rebuilt when none exists or it was built for another generation. A
            // mode 0 preview refresh is posted, the old engine is closed before the new one is
            // created, and lastModelId is reset to -1 so timestamps for the new engine start
            // fresh.
            if (session.recorder == null || session.lastViewportId != generation) {
                session.mainExecutor.execute(new PreviewRefreshTask(session, generation, 0));
                PoseLandmarkerEngine oldEngine = session.recorder;
                session.recorder = null;
                recognitionStage = "engine_cleanup";
                if (oldEngine != null) {
                    oldEngine.close();
                }

                setupStage = "model";
                recognitionStage = setupStage;
                session.recorder = new PoseLandmarkerEngine(Objects.requireNonNull(session.hostActivity.getApplicationContext()), session.model);
                session.lastViewportId = generation;
                session.lastModelId = -1L;
            }

            // Detection timestamps must rise strictly. With lastModelId at 2000 and an arrival
            // time of 1999 the frame gets 2001, while after a rebuild (lastModelId -1) the arrival
            // time is used as it is.
            long monotonicFrame = Math.max(frameArrivalTime, session.lastModelId + 1L);
            int modelBitmapWidth = argbBitmap.getWidth();
            int modelBitmapHeight = argbBitmap.getHeight();
            {
                CapturedFrame result;
                {
                    Object tempResult;
                    try{
                        tempResult = session.recordingController.addFrame(argbBitmap);
                    }catch (Throwable variableThrowable){
                        recognitionStage = setupStage;
                        tempResult = new Result.Failure(variableThrowable);
                    }
                    // A failed recording copy is logged and reported to the main executor but does
                    // not stop detection. The result is then null, so nothing is enqueued for
                    // recording.
                    Throwable error = (tempResult instanceof Result.Failure ? ((Result.Failure) tempResult).exception : null);
                    if (error != null) {
                        Log.e("ArcheryPose", "Recording frame copy failed", error);
                        session.mainExecutor.execute(new MessageEvent(7, session, error));
                    }

                    result = (CapturedFrame) ((tempResult instanceof Result.Failure) ? null : tempResult);
                }
                capturedFrame = result;
                recognitionStage = "inference";
                PoseLandmarkerEngine usePoseLandmarkerEngine = session.recorder;
                usePoseLandmarkerEngine.getClass();
                List detectedKeypoints = usePoseLandmarkerEngine.detect(monotonicFrame, argbBitmap);
                session.lastModelId = monotonicFrame;
                session.viewWidth = modelBitmapWidth;
                session.viewHeight = modelBitmapHeight;
                // The first_frame stage is recorded once per generation, on the first frame
                // detected under it.
                if (session.readyGeneration != generation) {
                    StabilityDiagnostics.recordStage(session.hostActivity, "archery_pose", "first_frame", session.analyticsId);
                }

                session.readyGeneration = generation;
                Object lock = session.lock;
                boolean markedReady = false;
                // The ready flag is flipped under the session lock, so only one caller sees the
                // change from false to true and posts the mode 2 preview refresh.
                synchronized(lock){
                    if (!session.ready) {
                        session.ready = true;
                        markedReady = true;
                    }
                }
                if (markedReady) {
                    session.mainHandler.post(new PreviewRefreshTask(session, generation, 2));
                }

                // enqueueFrame takes the captured frame, so the local reference is cleared to keep
                // the finally block from releasing it.
                if (result != null) {
                    session.recordingController.enqueueFrame(result, detectedKeypoints, sourceTimestampUs, modelBitmapWidth, modelBitmapHeight);
                    capturedFrame = null;
                }

                PoseVideoHandler frameSink = session.eventSink;
                KeyValue timestampEntry = new KeyValue("timestampMs", monotonicFrame);
                KeyValue widthEntry = new KeyValue("imageWidth", modelBitmapWidth);
                KeyValue heightEntry = new KeyValue("imageHeight", modelBitmapHeight);
                // isMirrored is true only when the session's facing value equals "front".
                KeyValue mirroredEntry = new KeyValue("isMirrored", ValueUtils.areEqual(session.facing, "front"));
                KeyValue landmarksEntry = new KeyValue("landmarks", detectedKeypoints);
                KeyValue typeEntry = new KeyValue("type", "frame");
                KeyValue sourceEntry = new KeyValue("source", "live");
                KeyValue sessionEntry = new KeyValue("sessionId", session.sessionId);

                frameSink.sendEvent(
                        MapBuilder.mapOf(
                                typeEntry,
                                sourceEntry,
                                sessionEntry,
                                timestampEntry,
                                widthEntry,
                                heightEntry,
                                mirroredEntry,
                                landmarksEntry),
                        new StaleCheckTask(session, generation, 4));
                session.mainExecutor.execute(new PreviewRefreshTask(session, generation, 1));
                return;
            }

        } catch (Throwable variableThrowable) {
            // Any throwable, including one from setup, is posted as a RecognitionFailureTask. It
            // carries the error code derived from the current stage, the stage name and the
            // diagnostics gathered so far.
            String errorStage = PoseUtils.errorCode(recognitionStage, "pose_live_failed");
            session.mainExecutor.execute(new RecognitionFailureTask(session, generation, errorStage, variableThrowable, recognitionStage, frameDiagnostics));
        } finally {
            // Stale frames free their bitmaps through PoseUtils, and the identity checks skip any
            // bitmap that is shared with another variable, so none is passed twice.
            if (staleAfterDecode) {
                if (argbBitmap != rotatedBitmap && argbBitmap != sourceBitmap) {
                    PoseUtils.recycleBitmap(argbBitmap);
                }
                if (rotatedBitmap != sourceBitmap) {
                    PoseUtils.recycleBitmap(rotatedBitmap);
                }
                PoseUtils.recycleBitmap(sourceBitmap);
            } else {
                // A captured frame still held here was never handed to enqueueFrame, so it is
                // released back to the recording controller.
                CapturedFrame recordedSample = (CapturedFrame) capturedFrame;
                if (recordedSample != null) {
                    session.recordingController.releaseFrame(recordedSample);
                }
                // Each bitmap is recycled only when it differs from the ones it may alias, is
                // non-null and is not already recycled. Each recycle is wrapped, so a failure is
                // logged without skipping the others or the frame close.
                if (argbBitmap != rotatedBitmap && argbBitmap != sourceBitmap && argbBitmap != null && !argbBitmap.isRecycled()) {
                    Object recycleResult;
                    try {
                        argbBitmap.recycle();
                        recycleResult = Unit.INSTANCE;
                    } catch (Throwable throwable) {
                        recycleResult = ResultFactory.failure(throwable);
                    }
                    Throwable recycleFailure = (recycleResult instanceof Result.Failure ? ((Result.Failure) recycleResult).exception : null);
                    if (recycleFailure != null) {
                        Log.e("ArcheryPose", "Bitmap cleanup failed", recycleFailure);
                    }
                }
                if (rotatedBitmap != sourceBitmap && rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                    Object recycleResult;
                    try {
                        rotatedBitmap.recycle();
                        recycleResult = Unit.INSTANCE;
                    } catch (Throwable throwable) {
                        recycleResult = ResultFactory.failure(throwable);
                    }
                    Throwable recycleFailure = (recycleResult instanceof Result.Failure ? ((Result.Failure) recycleResult).exception : null);
                    if (recycleFailure != null) {
                        Log.e("ArcheryPose", "Bitmap cleanup failed", recycleFailure);
                    }
                }
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    Object recycleResult;
                    try {
                        sourceBitmap.recycle();
                        recycleResult = Unit.INSTANCE;
                    } catch (Throwable throwable) {
                        recycleResult = ResultFactory.failure(throwable);
                    }
                    Throwable recycleFailure = (recycleResult instanceof Result.Failure ? ((Result.Failure) recycleResult).exception : null);
                    if (recycleFailure != null) {
                        Log.e("ArcheryPose", "Bitmap cleanup failed", recycleFailure);
                    }
                }
            }
            // The camera frame is closed on every path, including the early returns, and a close
            // failure is only logged so it never escapes analyze.
            Object closeResult;
            try {
                imageProxy.close();
                closeResult = Unit.INSTANCE;
            } catch (Throwable throwable) {
                closeResult = ResultFactory.failure(throwable);
            }
            Throwable closeFailure = (closeResult instanceof Result.Failure ? ((Result.Failure) closeResult).exception : null);
            if (closeFailure != null) {
                Log.e("ArcheryPose", "Camera frame cleanup failed", closeFailure);
            }
        }
    }
}
