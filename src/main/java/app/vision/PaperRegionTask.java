/*
 * Runnable whose kind picks a cleanup step for the paper region screen. With kind 0, it waits for
 * the executor to shut down and then releases the activity. With any other kind, it releases the
 * QuadDetector kept in a lazily filled holder.
 */
package app.vision;

import android.util.Size;

import com.welbedor.app.NativePaperRegionLiveActivity;
import holders.ExecutorHolder;

public final class PaperRegionTask implements Runnable {
    public final int kind;
    public final NativePaperRegionLiveActivity activity;

    public PaperRegionTask(NativePaperRegionLiveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int flag = this.kind;
        NativePaperRegionLiveActivity activity = this.activity;
        switch (flag) {
            case 0:
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                activity.awaitExecutorShutdown();
                activity.release();
                break;
            default:
                ExecutorHolder holder = activity.lazyStartFlag;
                // The release runs only when the holder is already set; if nothing was ever
                // stored, the task does nothing.
                if (!holder.isSet()) break;
                Object instance = holder.get();
                ((QuadDetector) instance).release();
                break;
        }
    }
}
