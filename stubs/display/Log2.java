// androidx.core's WindowCompat.setDecorFitsSystemWindows under the name the decompiled files use; hands on to androidx.core.
package display;

import android.view.Window;
import androidx.core.view.WindowCompat;

public final class Log2 {
    private Log2() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
