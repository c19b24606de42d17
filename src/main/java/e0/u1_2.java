package e0;

import androidx.lifecycle.Observer;

import app.vision.TargetCameraView;
import cameraview.StreamState;

/**
 * The app's merged Observer lambdas; kind 2 follows TargetCameraView's preview stream: the view is
 * ready, and its cover hidden, while the preview streams.
 */
public final class u1_2 implements Observer {
    public final int kind;
    public final Object owner;

    public u1_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        TargetCameraView view = (TargetCameraView) this.owner;
        if (view.disposed) {
            return;
        }
        boolean streaming = value == StreamState.STREAMING;
        view.ready = streaming && view.bound;
        view.coverView.setVisibility(view.ready ? 8 : 0);
        view.pushState(false);
    }
}
