package app.vision;

import callbacks.EventCallback;
import camera.CameraHandle;

/**
 * Answers true only while the owner is live, has not been disposed and is ready. The generation
 * and camera must also still be the ones captured at creation.
 */
public final class ZoomValidityCheck implements EventCallback {
    public final LivePoseView owner;

    public final long generation;

    public final CameraHandle captureMode;

    public ZoomValidityCheck(LivePoseView owner, long generation, CameraHandle captureMode) {
        super();
        this.owner = owner;
        this.generation = generation;
        this.captureMode = captureMode;
    }

    @Override
    public Object invoke() {
        // The camera is compared by identity, not equals.
        return !this.owner.disposed && !this.owner.notReady && this.generation == this.owner.generation && this.owner.camera == this.captureMode;
    }
}
