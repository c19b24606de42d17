package tasks;

import com.welbedor.app.MainActivity;

import app.vision.QuadDetector;
import core.ColorSpec;

/**
 * The app's merged Runnable lambdas that carry one value; {@code kind} picks the body.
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
        switch (this.kind) {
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
