/*
 * Check for a LivePoseView session that returns true while the view is not disposed and its
 * generation still equals the one captured at construction. Kinds 0 to 3 use only those two tests,
 * and any other kind also needs notReady to be false.
 */
package app.vision;

import functions.CancelToken;

public class StaleCheckTask implements CancelToken {
    public final int kind;
    public final LivePoseView owner;
    public final long generation;

    public StaleCheckTask(LivePoseView owner, long generation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                LivePoseView host = this.owner;
                long generation = this.generation;
                // A generation bump on the view, such as a new start, makes every check created
                // earlier return false.
                return !host.disposed && generation == host.generation;
            default:
                LivePoseView host2 = this.owner;
                long generation2 = this.generation;
                return !host2.disposed && !host2.notReady && generation2 == host2.generation;
        }
    }
}
