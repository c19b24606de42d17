package preview;

import android.view.View;

import app.vision.LivePoseView;

/**
 * The app's merged layout listeners; kind 1 re-runs LivePoseView's viewport check when its
 * container or preview is laid out again.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            LivePoseView.scheduleStart((LivePoseView) target);
        }
    }
}
