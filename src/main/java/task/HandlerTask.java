package task;

/**
 * tasks.HandlerTask under the name ActionVideoCaptureActivity uses for its auto-stop (kind 24).
 */
public final class HandlerTask extends tasks.HandlerTask {
    public HandlerTask(int kind, Object target) {
        super(kind, target);
    }
}
