package dispatch;

import com.welbedor.app.MainActivity;

import bridge.BridgeListener;
import common.ResultCallback;

/**
 * The error twin of DispatchRunnable cases 25 and 26: reports a failed recognition task on the UI
 * thread, unless the activity is closed. Kind 5 answers the target-face calls (AsyncYoloFastTask),
 * kind 6 the full-ring frame call (AsyncYoloDetectTask).
 */
public final class ErrorDispatchRunnable implements Runnable {
    public final MainActivity activity;
    public final Object callback;
    public final Throwable error;
    public final String stackTrace;
    public final int kind;

    public ErrorDispatchRunnable(MainActivity activity, Object callback, Throwable error, String stackTrace, int kind) {
        this.activity = activity;
        this.callback = callback;
        this.error = error;
        this.stackTrace = stackTrace;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.activity.closed) return;
        // A null message falls back to the exception's simple class name.
        String message = this.error.getMessage();
        if (message == null) {
            message = this.error.getClass().getSimpleName();
        }
        switch (this.kind) {
            case 5:
                ((BridgeListener) this.callback).error("native_target_face_recognition_failed", message, this.stackTrace);
                return;
            default:
                ((ResultCallback) this.callback).error("native_full_ring_recognition_failed", message, this.stackTrace);
                return;
        }
    }
}
