package preview;

import android.hardware.display.DisplayManager;

import app.vision.LivePoseView;

/**
 * The app's merged display listeners; kind 1 re-runs LivePoseView's viewport check when a display
 * changes, e.g. on rotation.
 */
public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final int kind;
    public final Object target;

    public DisplayChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        LivePoseView.scheduleStart((LivePoseView) target);
    }
}
