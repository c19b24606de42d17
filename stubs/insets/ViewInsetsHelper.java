// androidx.core's ViewCompat.setOnApplyWindowInsetsListener under the name the decompiled files use; hands on to androidx.core.
package insets;

import android.view.View;
import androidx.core.view.ViewCompat;
import viewcompat.InsetsListener;
import viewcompat.WindowInsetsCompat;

public final class ViewInsetsHelper {
    private ViewInsetsHelper() {
    }

    public static void setOnApplyWindowInsetsListener(View view, InsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener == null ? null
                : (target, insets) -> listener.onApplyWindowInsets(target, new WindowInsetsCompat(insets)).impl.insets);
    }
}
