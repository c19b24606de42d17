package app.vision;

/**
 * 调用目标 handler 的 releasePreviewRetriever 的 Runnable。
 */
public final class ActionRunnable implements Runnable {
    /** 区分调用场景；各分支动作相同 */
    public final int kind;
    /** 持有 releasePreviewRetriever 的目标 handler */
    public final PoseVideoHandler target;

    /**
     * target is not checked here. It is first dereferenced when run executes.
     */
    public ActionRunnable(PoseVideoHandler target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> target.releasePreviewRetriever();
            default -> target.releasePreviewRetriever();
        }
    }
}
