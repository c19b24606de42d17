/*
 * Listener that, once a view attaches to a window, asks that view to dispatch window insets again.
 */
package app.vision;

import android.view.View;
import viewcompat.ViewCompat;

public final class AttachInsetsRequester implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        // Unregistered first, so the request runs only on the first attach and never on later
        // ones.
        view.removeOnAttachStateChangeListener(this);
        int i = ViewCompat.initMarker;
        view.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
