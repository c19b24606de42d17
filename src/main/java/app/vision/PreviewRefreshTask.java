/*
 * Runnable posted for a LivePoseView session with the generation captured at creation; work is
 * done only if the view is not disposed and that generation still equals the view's current one,
 * so work queued for an older session is dropped. Kind 0 also needs notReady false and reports the
 * model stage, kind 1 cancels the stage timeout, and other kinds clear the ready flag and then,
 * when notReady is false, redraw the preview and container.
 */
package app.vision;

import kotlin.Unit;

public final class PreviewRefreshTask implements Runnable {
    public final int kind;
    public final LivePoseView owner;
    public final long generation;

    public PreviewRefreshTask(LivePoseView owner, long generation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LivePoseView host = this.owner;
                long sessionGeneration = this.generation;
                if (!host.disposed && !host.notReady && sessionGeneration == host.generation) {
                    host.updateStage(sessionGeneration, "model");
                }
                break;
            case 1:
                LivePoseView host2 = this.owner;
                long sessionGeneration2 = this.generation;
                if (!host2.disposed && sessionGeneration2 == host2.generation) {
                    host2.cancelStageTimeout();
                }
                break;
            default:
                LivePoseView host3 = this.owner;
                long sessionGeneration3 = this.generation;
                // ready is cleared under host.lock before the staleness check, so it is reset even
                // when the redraw below is skipped.
                synchronized (host3.lock) {
                    host3.ready = false;
                    Unit unit = Unit.INSTANCE;
                }
                if (!host3.disposed && !host3.notReady && sessionGeneration3 == host3.generation) {
                    // postInvalidateOnAnimation asks for a redraw on the next animation frame and
                    // can be called from a non-UI thread.
                    host3.previewView.postInvalidateOnAnimation();
                    host3.container.postInvalidateOnAnimation();
                    break;
                }
        }
    }
}
