/*
 * Links the pose view's camera to the viewport's window attachment. Attaching schedules a start on
 * the owner, and detaching stops the camera with the reason "viewport".
 */
package app.vision;

import android.view.View;

public final class ViewportAttachListener implements View.OnAttachStateChangeListener {
    public final LivePoseView owner;

    public ViewportAttachListener(LivePoseView owner) {
        super();
        this.owner = owner;
    }

    @Override
	public void onViewAttachedToWindow(View view) {
        // getClass() on a null view throws NullPointerException, so this acts as a null check on
        // the argument.
        view.getClass();
        LivePoseView.scheduleStart(owner);
    }

    @Override
	public void onViewDetachedFromWindow(View view) {
        view.getClass();
        this.owner.stopCamera("viewport");
    }
}
