// StaleCheckTask under the name LivePoseView uses for its paused, error and status events.
package app.vision;

public final class EventDeliveryCallback extends StaleCheckTask {
    public EventDeliveryCallback(LivePoseView owner, long generation, int kind) {
        super(owner, generation, kind);
    }
}
