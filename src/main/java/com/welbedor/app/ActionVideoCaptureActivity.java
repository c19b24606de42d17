/*
 * Runs a full-screen video capture screen with a timed countdown, built in code with a preview, a
 * countdown label, start/pause/stop buttons, and a camera-switch and two zoom buttons. onCreate
 * builds the UI, then either starts the camera provider at once or asks for the camera permission
 * first; bindCamera attaches the camera and enables the start button. Stopping closes the recorder
 * and either arms a delayed fallback task (when saving) or finishes with a cancelled result. The
 * isStarting, isStopping, isFinished and isDestroyed flags, checked through canContinue, keep each
 * step from running twice or after teardown, and shouldSaveFlag decides whether onDestroy deletes
 * outputFile.
 */
package com.welbedor.app;

import a.a_2;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.c0_2;

import d.h_2;

import e0.e0_2;
import e0.i1_2;

import f1.i_2;
import f1.j_2;
import f1.l_2;

import g0.o;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.Unit;

import task.HandlerTask;

import u0.b_2;
import u0.g_2;

import v0.d0_2;
import v0.f0_2;
import v0.n0_2;

import app.vision.ActionVideoClickListener;
import app.vision.ActionVideoTimer;
import app.vision.CameraStateHandler;
import app.vision.ObserverAdapter;
import app.vision.PoseUtils;
import app.vision.StabilityDiagnostics;

import y.e2_2;
import y.m1_2;
import y.p1_2;
import y.s_2;

public final class ActionVideoCaptureActivity extends h_2 {
    public g_2 cameraController;
    public n0_2 pendingRecording;
    public l_2 previewView;
    public File outputFile;
    public TextView countdownView;
    /**
     * Stays null until bindCamera succeeds; startCamera treats a non-null value as "already bound"
     * and applyZoom does nothing without it.
     */
    public b_2 cameraBinding;
    public Button startButton;
    public Button pauseButton;
    public Button stopButton;
    public f0_2 videoRecorder;
    public d0_2 recordingEvent;
    public CountDownTimer countdownTimer;
    public boolean isPaused;
    public boolean isFrontCamera;
    public boolean isStarting;
    public boolean isStopping;
    public boolean useFrontCamera;
    /**
     * Set once by finishWithResult so a second finish, from any path, is ignored.
     */
    public boolean isFinished;
    public boolean isDestroyed;
    public float zoomRatio = 1.0f;
    public String sessionId;
    /**
     * When false at destroy time, onDestroy deletes outputFile even if the screen finished
     * normally; reportError and stopRecording(false) clear it.
     */
    public boolean shouldSaveFlag = true;
    /**
     * Last step passed to logStep; reportError attaches it to the recorded error so the failure is
     * tied to the stage it happened in.
     */
    public String currentAction = "create";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by stopRecording ten seconds after closing the recorder when saving; finishWithResult
     * and onDestroy remove it so it cannot run after the screen ends.
     */
    public final HandlerTask autoStopTask = new HandlerTask(24, this);
    public long durationMillis = 120000L;
    public long endTimeMillis;
    public static final int MAX_INDEX = 0;

    /**
     * Rounds up to whole seconds before splitting into minutes and seconds, so any partial second
     * still shows: 61001 ms gives 62 s and prints 01:02, 120000 ms prints 02:00, and 0 prints
     * 00:00.
     */
    public static String formatTime(long ms2) {
        Object[] args = new Object[2];
        long totalSec = (ms2 + 999) / 1000;
        Locale locale = Locale.CHINA;
        args[0] = Long.valueOf(totalSec / 60);
        args[1] = Long.valueOf(totalSec % 60);
        return String.format(locale, "\u5269\u4f59 %02d:%02d", Arrays.copyOf(args, 2));
    }

    /**
     * The selector is chosen from useFrontCamera before the liveness check, so switching cameras
     * only needs that flag changed and this method run again.
     */
    public final void bindCamera(g_2 cameraProvider, p1_2 owner, n0_2 videoCapture) {
        s_2 selector;
        if (this.useFrontCamera) {
            selector = s_2.b;
        } else {
            selector = s_2.c;
        }
        if (!canContinue()) {
            return;
        }
        logStep("bind");
        b_2 binding = cameraProvider.a(this, selector, owner, videoCapture);
        // Each bind starts at zoom 1.0, so a zoom level chosen on one camera never carries over to
        // the other.
        this.zoomRatio = 1.0f;
        e0_2 cameraControl = binding.a();
        float f = this.zoomRatio;
        ((e0.b_2) cameraControl).j(f);
        this.cameraBinding = binding;
        e0.f0_2 zoomProvider = binding.b();
        if (zoomProvider != null) {
            c0_2 zoomState = ((i1_2) zoomProvider).a.c();
            if (zoomState != null) {
                // Zoom state changes are observed with handler index 0, tied to this activity's
                // lifecycle so the observer goes away with the screen.
                zoomState.e(this, new ObserverAdapter(new CameraStateHandler(this, 0)));
            }
        }
        // The start button stays disabled from buildUi until a camera is actually bound here.
        Button button = this.startButton;
        if (button != null) {
            button.setEnabled(true);
        } else {
            s9.h_2.c("startButton");
            throw null;
        }
    }

    /**
     * Must run before startCamera, because bindCamera and updateCountdown read the views created
     * here and do not tolerate them being missing.
     */
    public final void buildUi() {
        l_2 previewView = new l_2(this);
        previewView.setScaleType(j_2.FILL_CENTER);
        previewView.setImplementationMode(i_2.COMPATIBLE);
        this.previewView = previewView;
        // The preview stream state is observed with handler index 1, the same handler class used
        // for zoom state.
        previewView.getPreviewStreamState().e(this, new ObserverAdapter(new CameraStateHandler(this, 1)));
        TextView textView = new TextView(this);
        textView.setTextColor(-1);
        textView.setTextSize(20.0f);
        textView.setPadding(24, 20, 24, 20);
        textView.setBackgroundColor(-1728053248);
        // The max_duration_seconds extra (120 when absent) is passed with bounds 1 and 120 and
        // scaled to milliseconds; here it only sets the first countdown text, while durationMillis
        // keeps its own default until startCountdown sets it.
        long countdownTimer = a_2.n(getIntent().getIntExtra("max_duration_seconds", 120), 1, 120) * 1000L;
        textView.setText(formatTime(countdownTimer));
        this.countdownView = textView;
        Button startButton = new Button(this);
        startButton.setText("\u5f00\u59cb\u5f55\u50cf");
        // Start, pause and stop all begin disabled; bindCamera enables start once the camera is
        // ready.
        startButton.setEnabled(false);
        // One listener class serves all six buttons, told apart by the index 0 to 5 given here and
        // below.
        startButton.setOnClickListener(new ActionVideoClickListener(this, 0));
        this.startButton = startButton;
        Button pauseButton = new Button(this);
        pauseButton.setText("\u6682\u505c");
        pauseButton.setEnabled(false);
        pauseButton.setOnClickListener(new ActionVideoClickListener(this, 1));
        this.pauseButton = pauseButton;
        Button stopButton = new Button(this);
        stopButton.setText("\u505c\u6b62");
        stopButton.setEnabled(false);
        stopButton.setOnClickListener(new ActionVideoClickListener(this, 2));
        this.stopButton = stopButton;
        LinearLayout controls = new LinearLayout(this);
        // Orientation 0 is horizontal; the three buttons share the row equally through width 0
        // with weight 1.
        controls.setOrientation(0);
        controls.setGravity(17);
        Button button = this.startButton;
        if (button != null) {
            controls.addView(button, new LinearLayout.LayoutParams(0, -2, 1.0f));
            Button button2 = this.pauseButton;
            if (button2 != null) {
                controls.addView(button2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                Button button3 = this.stopButton;
                if (button3 != null) {
                    controls.addView(button3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    LinearLayout extraControls = new LinearLayout(this);
                    extraControls.setOrientation(0);
                    extraControls.setGravity(16);
                    Button switchBtn = new Button(this);
                    switchBtn.setText("\u7ffb\u8f6c");
                    switchBtn.setOnClickListener(new ActionVideoClickListener(this, 3));
                    extraControls.addView(switchBtn, new LinearLayout.LayoutParams(-2, -2));
                    Button zoomOut = new Button(this);
                    zoomOut.setText("−");
                    zoomOut.setOnClickListener(new ActionVideoClickListener(this, 4));
                    extraControls.addView(zoomOut, new LinearLayout.LayoutParams(-2, -2));
                    Button zoomIn = new Button(this);
                    zoomIn.setText("+");
                    zoomIn.setOnClickListener(new ActionVideoClickListener(this, 5));
                    extraControls.addView(zoomIn, new LinearLayout.LayoutParams(-2, -2));
                    // The preview fills the root, and the countdown, the camera/zoom row and the
                    // control row are layered over it.
                    FrameLayout root = new FrameLayout(this);
                    root.setBackgroundColor(-16777216);
                    l_2 preview = this.previewView;
                    if (preview != null) {
                        root.addView(preview, new FrameLayout.LayoutParams(-1, -1));
                        TextView textView2 = this.countdownView;
                        if (textView2 != null) {
                            FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(-2, -2);
                            countdownParams.gravity = 49;
                            countdownParams.topMargin = 28;
                            root.addView(textView2, countdownParams);
                            FrameLayout.LayoutParams extraParams = new FrameLayout.LayoutParams(-2, -2);
                            extraParams.gravity = 8388661;
                            extraParams.topMargin = 24;
                            extraParams.rightMargin = 10;
                            root.addView(extraControls, extraParams);
                            FrameLayout.LayoutParams controlsParams = new FrameLayout.LayoutParams(-1, -2);
                            controlsParams.gravity = 80;
                            controlsParams.leftMargin = 18;
                            controlsParams.rightMargin = 18;
                            controlsParams.bottomMargin = 28;
                            root.addView(controls, controlsParams);
                            setContentView(root);
                            PoseUtils.applyWindowInsets(getWindow(), root);
                            return;
                        }
                        s9.h_2.c("countdown");
                        throw null;
                    }
                    s9.h_2.c("previewView");
                    throw null;
                }
                s9.h_2.c("stopButton");
                throw null;
            }
            s9.h_2.c("pauseButton");
            throw null;
        }
        s9.h_2.c("startButton");
        throw null;
    }

    /**
     * The zoom range comes from the bound camera's current state, and the adjustment is skipped
     * while that state has not yet reported a value.
     */
    public final void applyZoom(float delta) {
        b_2 binding = this.cameraBinding;
        if (binding == null) {
            return;
        }
        e2_2 currentRange = (e2_2) ((e0.c_2) binding.b()).b.w().d();
        if (currentRange != null && canContinue()) {
            try {
                // The sum of the current ratio and delta is passed with the range's two bounds,
                // and the result is stored before being sent to the camera.
                this.zoomRatio = a_2.m(this.zoomRatio + delta, currentRange.d(), currentRange.a());
                e0_2 cameraControl = binding.a();
                ((e0_2) ((e0.b_2) cameraControl).d).j(this.zoomRatio);
            } catch (Exception e) {
                // A failed zoom change is only logged, so recording is never interrupted by it.
                Log.w("ActionVideoCapture", "Zoom change failed", e);
            }
        }
    }

    /**
     * A non-null file finishes with RESULT_OK and its absolute path under result_path; null
     * finishes with result 0 and deletes the pending output file.
     */
    public final void finishWithResult(File resultFile) {
        Object result;
        if (!this.isFinished && canContinue()) {
            this.isFinished = true;
            // The fallback auto-stop task is dropped so it cannot fire once the result is set.
            this.mainHandler.removeCallbacks(this.autoStopTask);
            if (resultFile != null) {
                setResult(RESULT_OK, new Intent().putExtra("result_path", resultFile.getAbsolutePath()));
            } else {
                setResult(0);
                try {
                    File file = this.outputFile;
                    Boolean valueOf = file != null ? Boolean.valueOf(file.delete()) : null;
                    result = valueOf;
                } catch (Throwable th) {
                    result = r.j_2.d(th);
                }
            }
            finish();
        }
    }

    /**
     * The error is always logged and recorded with the current step and session; the toast and
     * cancelled finish only happen while the screen is still alive.
     */
    public final void reportError(String message, Throwable cause) {
        Log.e("ActionVideoCapture", message, cause);
        AtomicBoolean pendingFlag = StabilityDiagnostics.pendingFlag;
        StabilityDiagnostics.recordError(this, "action_video", this.currentAction, cause, this.sessionId);
        if (canContinue()) {
            // Cleared before finishing so onDestroy also deletes any partial output file.
            this.shouldSaveFlag = false;
            try {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } catch (Throwable th) {
                p8.c_2.l(th);
            }
            finishWithResult(null);
        }
    }

    /**
     * Combines the flag set at the start of onDestroy with the framework's own finishing and
     * destroyed states, so callbacks arriving late do nothing.
     */
    public final boolean canContinue() {
        return !this.isDestroyed && !isFinishing() && !isDestroyed();
    }

    public final void updateCountdown(long remainingMillis) {
        TextView textView = this.countdownView;
        if (textView != null) {
            textView.setText(formatTime(remainingMillis));
            return;
        }
        s9.h_2.c("countdown");
        throw null;
    }

    /**
     * Each step replaces currentAction before being recorded, so a later reportError reports the
     * most recent stage.
     */
    public final void logStep(String step) {
        this.currentAction = step;
        AtomicBoolean pendingFlag = StabilityDiagnostics.pendingFlag;
        StabilityDiagnostics.recordStage(this, "action_video", step, this.sessionId);
    }

    @Override
    public final void onBackPressed() {
        // With a recorder open, back discards the recording through stopRecording(false) instead
        // of leaving at once.
        if (this.videoRecorder == null) {
            super.onBackPressed();
        } else {
            stopRecording(false);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The session id is read first because every logStep and reportError call passes it along.
        this.sessionId = StabilityDiagnostics.getSessionContext(this);
        logStep("create");
        try {
            buildUi();
            // A result of 0 goes straight to startCamera; otherwise the permission is requested
            // with code 9121, which onRequestPermissionsResult matches.
            if (o.f(this, "android.permission.CAMERA") == 0) {
                startCamera();
            } else {
                logStep("permission_request");
                o.A(this, new String[]{"android.permission.CAMERA"}, 9121);
            }
        } catch (Exception e) {
            // Any failure while building the UI or starting the camera ends the screen through
            // reportError with a cancelled result.
            reportError("\u76f8\u673a\u754c\u9762\u672a\u80fd\u542f\u52a8\uff0c\u8bf7\u8fd4\u56de\u540e\u91cd\u8bd5", e);
        }
    }

    @Override
    public final void onDestroy() {
        logStep("close");
        // Set before any cleanup so canContinue turns false for callbacks that arrive during
        // teardown.
        this.isDestroyed = true;
        this.mainHandler.removeCallbacks(this.autoStopTask);
        CountDownTimer countDownTimer = this.countdownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.countdownTimer = null;
        f0_2 recorder = this.videoRecorder;
        // The field is cleared before close so onBackPressed no longer sees an open recorder.
        this.videoRecorder = null;
        if (recorder != null) {
            try {
                recorder.close();
            } catch (Exception e) {
                Log.w("ActionVideoCapture", "Recorder close failed", e);
            }
        }
        try {
            g_2 controller = this.cameraController;
            if (controller != null) {
                controller.d();
            }
        } catch (Exception e2) {
            Log.w("ActionVideoCapture", "Camera unbind failed", e2);
        }
        // The output file is kept only when the screen finished while saving was still wanted;
        // every other exit deletes it.
        if (!this.isFinished || !this.shouldSaveFlag) {
            try {
                File file = this.outputFile;
                Boolean valueOf = file != null ? Boolean.valueOf(file.delete()) : null;
            } catch (Throwable th) {
                p8.c_2.l(th);
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Integer valueOf;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9121 && canContinue()) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length == 0) {
                valueOf = null;
            } else {
                valueOf = Integer.valueOf(grantResults[0]);
            }
            // 0 is PERMISSION_GRANTED; any other value finishes the screen with a cancelled
            // result.
            if (valueOf != null && valueOf.intValue() == 0) {
                logStep("permission_granted");
                startCamera();
            } else {
                logStep("permission_denied");
                finishWithResult(null);
            }
        }
    }

    /**
     * Guards against a second start while the provider is still loading and against rebinding an
     * already bound camera.
     */
    public final void startCamera() {
        if (canContinue() && !this.isStarting && this.cameraBinding == null) {
            this.isStarting = true;
            logStep("provider_start");
            try {
                g_2 holder = g_2.b;
                // The provider arrives asynchronously; a listener built with index 5 is registered
                // on the future with the executor from o.n.
                i0.d_2 future = y.d_2.u(this);
                future.a(new m1_2(5, this, future), o.n(this));
            } catch (Exception e) {
                // Cleared on failure so a later startCamera call is not blocked forever.
                this.isStarting = false;
                reportError("\u76f8\u673a\u6682\u65f6\u65e0\u6cd5\u542f\u52a8\uff0c\u8bf7\u8fd4\u56de\u540e\u91cd\u8bd5", e);
            }
        }
    }

    /**
     * Any running timer is cancelled first, so only one countdown ever drives the label.
     */
    public final void startCountdown(long remainingMillis) {
        CountDownTimer timer = this.countdownTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.durationMillis = remainingMillis;
        // The end time uses elapsedRealtime, so wall-clock changes do not shift it; for 30000 ms
        // it is now plus 30000 and the label shows 00:30.
        this.endTimeMillis = SystemClock.elapsedRealtime() + remainingMillis;
        updateCountdown(remainingMillis);
        this.countdownTimer = new ActionVideoTimer(remainingMillis, this).start();
    }

    public final void stopRecording(boolean save) {
        // A repeat stop with save true is ignored, but a repeat with save false forces a discard
        // and a cancelled finish even while the first stop is still pending.
        if (this.isStopping) {
            if (!save) {
                this.shouldSaveFlag = false;
                finishWithResult(null);
                return;
            }
            return;
        }
        this.isStopping = true;
        logStep("record_stop");
        this.shouldSaveFlag = save;
        CountDownTimer countDownTimer = this.countdownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.countdownTimer = null;
        f0_2 recorder = this.videoRecorder;
        if (recorder != null) {
            try {
                recorder.close();
            } catch (Exception e) {
                // A failed close ends the screen through reportError and returns early, leaving
                // the buttons untouched.
                reportError("\u5f55\u50cf\u7ed3\u675f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", e);
                return;
            }
        }
        // When saving with a recorder, only the fallback task is armed here; without a recorder,
        // or when discarding, the screen finishes at once with no result file.
        if (save && recorder != null) {
            if ((this.isFinished || !canContinue()) == false) {
                this.mainHandler.postDelayed(this.autoStopTask, 10000L);
            }
        } else {
            finishWithResult(null);
        }
        // Pause and stop are disabled on every path that reaches here, since stopping cannot be
        // repeated through the UI.
        Button button = this.stopButton;
        if (button != null) {
            button.setEnabled(false);
        }
        Button button2 = this.pauseButton;
        if (button2 != null) {
            button2.setEnabled(false);
        }
    }
}
