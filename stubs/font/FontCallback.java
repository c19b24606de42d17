// androidx.core's ResourcesCompat.FontCallback under the name the decompiled files use (applyTypeface = onFontRetrieved); hands on to androidx.core.
package font;

import android.graphics.Typeface;
import androidx.core.content.res.ResourcesCompat;

public abstract class FontCallback extends ResourcesCompat.FontCallback {
    public final void applyTypeface(Typeface typeface) {
        onFontRetrieved(typeface);
    }
}
