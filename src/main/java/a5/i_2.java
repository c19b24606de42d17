package a5;

import android.content.Context;

import app.vision.StabilityDiagnostics;

/**
 * The app's merged Runnable lambdas that carry a Context; {@code kind} picks the body.
 */
public final class i_2 implements Runnable {
    public final Context context;
    public final int kind;

    public i_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                // StabilityDiagnostics.recordStage: writes the breadcrumbs queued since the last
                // flush; clearing the flag first lets the next stage queue a flush again.
                synchronized (StabilityDiagnostics.lock) {
                    StabilityDiagnostics.flushScheduled = false;
                    StabilityDiagnostics.persistState(this.context);
                }
                return;
            default:
                throw new IllegalStateException("Unknown i_2 kind " + this.kind);
        }
    }
}
