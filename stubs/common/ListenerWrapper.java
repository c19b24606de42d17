// androidx.core's WindowInsetsControllerCompat under the name the decompiled files use (impl is a base.MathUtils); hands on to androidx.core.
package common;

import android.view.Window;
import androidx.core.view.WindowInsetsControllerCompat;

public final class ListenerWrapper {
    public final Object impl;

    public ListenerWrapper(Window window) {
        this.impl = new base.MathUtils(new WindowInsetsControllerCompat(window, window.getDecorView()));
    }
}
