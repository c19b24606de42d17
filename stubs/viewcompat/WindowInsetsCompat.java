// androidx.core's WindowInsetsCompat under the name the decompiled files use (impl); hands on to androidx.core.
package viewcompat;

public final class WindowInsetsCompat {
    public final InsetsImpl impl;

    public WindowInsetsCompat(androidx.core.view.WindowInsetsCompat insets) {
        this.impl = new InsetsImpl(insets);
    }
}
