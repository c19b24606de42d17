/*
 * Holds a captured bitmap with its bounds and an opaque tag; ready is the only mutable field and
 * starts false.
 */
package app.vision;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class CapturedFrame {
    public final Bitmap bitmap;
    public final RectF bounds;
    public final Object tag;
    public boolean ready;

    public CapturedFrame(Bitmap bitmap, RectF bounds, Object tag) {
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.tag = tag;
    }
}
