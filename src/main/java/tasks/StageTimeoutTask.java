package tasks;

import java.util.concurrent.TimeoutException;

import app.vision.LivePoseView;
import app.vision.PoseUtils;

/**
 * The app's merged stage timeouts; kind 1 fails LivePoseView's start when a startup stage is still
 * the current one after its time ran out (12 s viewport, 35 s camera or model).
 */
public final class StageTimeoutTask implements Runnable {
    public final int kind;
    public final long requestGeneration;
    public final LivePoseView owner;
    public final String stage;

    public StageTimeoutTask(int kind, long requestGeneration, LivePoseView owner, String stage) {
        this.kind = kind;
        this.requestGeneration = requestGeneration;
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void run() {
        LivePoseView owner = this.owner;
        if (owner.stageTimeout != this || owner.disposed || owner.generation != requestGeneration) {
            return;
        }
        owner.stageTimeout = null;
        String message = stage.equals("model") ? "本地姿态模型加载超时，请重试" : "相机启动超时，请重试";
        LivePoseView.reportStartupError(owner, requestGeneration, PoseUtils.errorCode(stage, "camera_not_available"),
                message, new TimeoutException("Pose startup stage timed out: " + stage), stage, 0);
    }
}
