package tasks;

import com.welbedor.app.ActionVideoCaptureActivity;
import com.welbedor.app.MainActivity;

import app.vision.QuadDetector;
import core.ColorSpec;

import java.util.concurrent.TimeoutException;

/**
 * The app's merged Runnable lambdas that carry one value; {@code kind} picks the body.
 */
public class HandlerTask implements Runnable {
    public final int kind;
    public final Object target;

    public HandlerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 24: {
                // ActionVideoCaptureActivity's auto-stop: the recording was stopped to be saved, but no
                // finalize came within 10 s, so the screen closes with an error instead of waiting.
                ActionVideoCaptureActivity activity = (ActionVideoCaptureActivity) this.target;
                if (activity.isFinished || !activity.canContinue()) {
                    return;
                }
                activity.reportError("录像结束失败，请重试", new TimeoutException("Recording did not finalize"));
                return;
            }
            case 25: {
                // MainActivity.onDestroy: queued behind the last recognition, it frees the shared
                // detector, and only if a job ever created it.
                ColorSpec detector = ((MainActivity) this.target).methodChannel;
                if (detector.isSet()) {
                    ((QuadDetector) detector.get()).release();
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown HandlerTask kind " + this.kind);
        }
    }
}
