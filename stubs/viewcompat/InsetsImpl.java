// androidx.core's WindowInsetsCompat.Impl under the name the decompiled files use (getInsets, inset); hands on to androidx.core.
package viewcompat;

import graphics.InsetsValue;

public final class InsetsImpl {
    public final androidx.core.view.WindowInsetsCompat insets;

    InsetsImpl(androidx.core.view.WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public InsetsValue getInsets(int typeMask) {
        return new InsetsValue(insets.getInsets(typeMask));
    }

    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        return new WindowInsetsCompat(insets.inset(left, top, right, bottom));
    }
}
