// androidx.core's OnApplyWindowInsetsListener under the name the decompiled files use.
package viewcompat;

import android.view.View;

public interface InsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
