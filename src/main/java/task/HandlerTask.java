package task;

import com.welbedor.app.ActionVideoCaptureActivity;

import java.util.concurrent.TimeoutException;

/**
 * The app's merged Runnable lambdas with one captured value; kind 24 is ActionVideoCaptureActivity's
 * auto-stop: the recording was stopped to be saved, but no finalize came within 10 s, so the screen
 * closes with an error instead of waiting.
 */
public final class HandlerTask implements Runnable {
    public final int kind;
    public final Object target;

    public HandlerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.kind != 24) {
            throw new IllegalStateException("Unknown HandlerTask kind " + this.kind);
        }
        ActionVideoCaptureActivity activity = (ActionVideoCaptureActivity) this.target;
        if (activity.isFinished || !activity.canContinue()) {
            return;
        }
        activity.reportError("录像结束失败，请重试", new TimeoutException("Recording did not finalize"));
    }
}
