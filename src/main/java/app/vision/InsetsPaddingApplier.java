/*
 * Insets listener that sets a view's padding to fixed base values plus the current insets. It then
 * hands on the insets reduced by the same amounts.
 */
package app.vision;

import android.view.View;
import graphics.InsetsValue;
import viewcompat.InsetsImpl;
import viewcompat.InsetsListener;
import viewcompat.WindowInsetsCompat;

public final class InsetsPaddingApplier implements InsetsListener {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public InsetsPaddingApplier(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        InsetsImpl insetsImpl = windowInsetsCompat.impl;
        InsetsValue insets = insetsImpl.getInsets(647);
        // Base padding stays in the fields, so each dispatch recomputes from the base and never
        // adds to the previous result. For example, base top 8 with inset 24 always gives 32.
        int left = this.paddingLeft + insets.left;
        int top = this.paddingTop + insets.top;
        int right = this.paddingRight + insets.right;
        int bottom = this.paddingBottom + insets.bottom;
        view.setPadding(left, top, right, bottom);
        // Passes descendants the insets shrunk by exactly what was added as padding.
        return insetsImpl.inset(insets.left, insets.top, insets.right, insets.bottom);
    }
}
