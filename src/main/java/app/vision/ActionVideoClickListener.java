/*
 * Handles taps on the video capture screen, with the kind fixed at construction choosing the
 * action: start recording, pause or resume, stop, switch camera, zoom out, or zoom in for any
 * other value. Every branch reads and writes state held on the activity, such as the recorder, the
 * pause flag, the countdown timer and which buttons are enabled, so the branches depend on one
 * another through those fields. Starting creates an output file in the cache directory, builds a
 * recording with a size limit and a completion callback, and then starts a countdown. Pausing
 * stops that countdown and saves the remaining time, and resuming restarts the countdown from the
 * saved time.
 */
package app.vision;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import camera.CameraController;
import cameraview.PreviewView;
import com.welbedor.app.ActionVideoCaptureActivity;
import math.MathUtils;
import options.AnalysisJob;
import recording.AudioCallback;
import compat.ThreadChecker;
import util.PreviewUseCase;
import video.ActiveRecording;
import video.CameraSelectorBuilder;
import video.Recording;
import video.RecordingBuilder;
import video.RecorderSession;
import video.VideoCaptureUseCase;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * One instance is created per button, and the kind value given to the constructor decides which
 * branch of onClick runs.
 */
public final class ActionVideoClickListener implements View.OnClickListener {
    public final int kind;
    public final ActionVideoCaptureActivity activity;

    public ActionVideoClickListener(ActionVideoCaptureActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int flag = this.kind;
        ActionVideoCaptureActivity activity = this.activity;
        switch (flag) {
            case 0:
                int startIndex = ActionVideoCaptureActivity.MAX_INDEX;
                // isFrontCamera is set to true further down once a recording starts, so while it
                // stays true this check stops another tap from starting a second recording.
                if (!activity.canContinue() || activity.isFrontCamera) break;
                if (!activity.isStopping) {
                    if (activity.cameraBinding != null) {
                        RecorderSession recorderSession = activity.recordingEvent;
                        if (recorderSession != null) {
                            try {
                                activity.logStep("record_start");
                                File dir = new File(activity.getCacheDir(), "action_videos");
                                // mkdirs is tried only when the directory is missing; if it fails,
                                // the exception goes to the catch block below, which reports the
                                // error instead of letting it escape the click handler.
                                if (!dir.isDirectory() && !dir.mkdirs()) {
                                    throw new IllegalStateException("Cannot create video directory");
                                }

                                // The name includes the wall-clock milliseconds, so separate
                                // recordings get distinct files unless two start within the same
                                // millisecond.
                                activity.outputFile = new File(dir, "capture_" + System.currentTimeMillis() + ".mp4");
                                // The default is 52428800 bytes (50 MiB), and any value below 1 is
                                // raised to 1, so a zero or negative extra still gives a positive
                                // limit.
                                long maxBytes = activity.getIntent().getLongExtra("max_bytes", 52428800L);
                                long fileSizeLimit = maxBytes < 1L ? 1L : maxBytes;
                                AudioCallback pendingRecording = new AudioCallback(Objects.requireNonNull(activity.outputFile));
                                boolean sizeLimitArgumentIsValid = fileSizeLimit >= 0L;
                                MathUtils.checkArgument("The specified file size limit can't be negative.", sizeLimitArgumentIsValid);
                                ((AnalysisJob) pendingRecording.options).sizeLimit = fileSizeLimit;
                                Recording outputOptions = pendingRecording.build();
                                // The started flag is set and the start button disabled before
                                // start is called; if start throws, the catch block reports the
                                // error and does not change either of them back.
                                activity.isFrontCamera = true;
                                View startBtn = activity.startButton;
                                startBtn.setEnabled(false);
                                Executor executor = ThreadChecker.mainExecutor(activity);
                                // The completion callback receives the same clamped size limit
                                // that was placed in the output options.
                                RecordFinalizeCallback callback = new RecordFinalizeCallback(fileSizeLimit, activity);
                                activity.videoRecorder = new RecordingBuilder(activity, recorderSession, outputOptions).start(executor, callback);
                                View pauseBtn = activity.pauseButton;
                                pauseBtn.setEnabled(true);
                                View stopBtn = activity.stopButton;
                                stopBtn.setEnabled(true);
                                // The duration extra defaults to 120 seconds and is clamped to the
                                // range 1 to 120, so 300 becomes 120 and 0 becomes 1; the
                                // countdown takes milliseconds, so 45 becomes 45000.
                                int duration = MathUtils.clamp(activity.getIntent().getIntExtra("max_duration_seconds", 120), 1, 120);
                                activity.startCountdown((long) duration * 1000L);
                            } catch (Exception e) {
                                activity.reportError("录像启动失败，请检查相机和存储空间后重试", e);
                            }
                        }
                    }
                }
                break;
            case 1:
                ActiveRecording recorder = activity.videoRecorder;
                // Pause and resume act only when a recorder exists, the activity can continue, and
                // no stop is in progress; otherwise the tap is ignored.
                if (recorder != null && activity.canContinue() && !activity.isStopping) {
                    try {
                        activity.logStep(activity.isPaused ? "record_resume" : "record_pause");
                        if (activity.isPaused) {
                            recorder.resume();
                            TextView textView = activity.pauseButton;
                            textView.setText("暂停");
                            // Resuming restarts the countdown from the time saved at pause, and a
                            // negative saved value is raised to 0 first.
                            long duration = activity.durationMillis;
                            long millis = duration >= 0L ? duration : 0L;
                            activity.startCountdown(millis);
                        } else {
                            recorder.pause();
                            TextView textView = activity.pauseButton;
                            textView.setText("继续");
                            CountDownTimer timer = activity.countdownTimer;
                            if (timer != null) {
                                timer.cancel();
                            }

                            activity.countdownTimer = null;
                            // The remaining time is measured against endTimeMillis on the
                            // elapsed-realtime clock. For example, an end time of 100000 with a
                            // current reading of 70000 saves 30000 ms, and the resume branch later
                            // passes that value to startCountdown.
                            long remaining = activity.endTimeMillis - SystemClock.elapsedRealtime();
                            activity.durationMillis = remaining < 0L ? 0L : remaining;
                            activity.updateCountdown(activity.durationMillis);
                        }

                        // The flag flips only after the recorder call and the UI updates above
                        // succeed; if any of them throws, the flag keeps its old value.
                        activity.isPaused = !activity.isPaused;
                    } catch (Exception e) {
                        activity.reportError("录像暂停或恢复失败，请重新录制", e);
                    }
                }
                break;
            case 2:
                int stopIndex = ActionVideoCaptureActivity.MAX_INDEX;
                // Stopping is handed entirely to the activity, with true as its argument.
                activity.stopRecording(true);
                break;
            case 3:
                CameraController cam2 = activity.cameraController;
                if (cam2 == null) break;
                VideoCaptureUseCase pendingBinding2 = activity.pendingRecording;
                // Switching is refused while a recording exists or a stop is in progress, and also
                // before the camera controller and the pending capture use case are available.
                if (pendingBinding2 == null || !activity.canContinue() || activity.videoRecorder != null || activity.isStopping) break;
                // The flag is toggled before the try block, so it stays toggled even if the
                // rebinding below throws.
                activity.useFrontCamera = !activity.useFrontCamera;
                try {
                    activity.logStep("camera_switch");
                    CameraSelectorBuilder newBuilder = new CameraSelectorBuilder(3);
                    // A new preview use case is attached to the preview view's surface on every
                    // switch. All current use cases are then unbound before the new preview and
                    // the existing capture use case are bound again.
                    final PreviewUseCase preview = newBuilder.build();
                    PreviewView targetView = activity.previewView;
                    preview.setSurfaceProvider(targetView.getSurfaceProvider());
                    cam2.unbindAll();
                    activity.bindCamera((u0.g_2) cam2, preview, (v0.n0_2) pendingBinding2);
                } catch (Exception e) {
                    activity.reportError("无法切换相机，请返回后重试", e);
                }
                break;
            case 4:
                int zoomOutIndex = ActionVideoCaptureActivity.MAX_INDEX;
                // Each zoom step is a fixed 0.2: kind 4 zooms out, and any kind not matched by an
                // earlier case zooms in.
                activity.applyZoom(-0.2F);
                break;
            default:
                int zoomInIndex = ActionVideoCaptureActivity.MAX_INDEX;
                activity.applyZoom(0.2F);
                break;
        }
    }
}
