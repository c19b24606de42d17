/*
 * Callback that reports whether a zoom event still belongs to the live camera session. It returns
 * true only when the owner is neither disposed nor notReady, its generation still matches, and its
 * camera is the same instance.
 */
package app.vision;

import androidx.camera.core.Camera;

import callbacks.EventCallback;

public final class ZoomValidityCheck implements EventCallback {
    public final LivePoseView owner;

    public final long generation;

    public final Camera camera;

    public ZoomValidityCheck(LivePoseView owner, long generation, Camera camera) {
        super();
        this.owner = owner;
        this.generation = generation;
        this.camera = camera;
    }

    @Override
    public Object invoke() {
        // Reads the owner's fields at invocation time, not at construction, so a session change
        // after creation makes it return false.
        return !this.owner.disposed && !this.owner.notReady && this.generation == this.owner.generation && this.owner.camera == this.camera;
    }
}
