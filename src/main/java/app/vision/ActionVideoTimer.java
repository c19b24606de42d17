/*
 * Counts a recording down in one-second ticks, copying the remaining time into the activity's
 * durationMillis and countdown display, then stops recording when time runs out.
 */
package app.vision;

import android.os.CountDownTimer;

import com.welbedor.app.ActionVideoCaptureActivity;

public final class ActionVideoTimer extends CountDownTimer {
    public final ActionVideoCaptureActivity activity;

    public ActionVideoTimer(long durationMillis, ActionVideoCaptureActivity activity) {
        super(durationMillis, 1000L);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // The last onTick still reports some time left, so zero is written here before recording
        // stops.
        activity.durationMillis = 0L;
        activity.updateCountdown(0L);
        activity.stopRecording(true);
    }

    @Override
    public void onTick(long remainingMillis) {
        this.activity.durationMillis = remainingMillis;
        this.activity.updateCountdown(remainingMillis);
    }
}
