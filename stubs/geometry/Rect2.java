// org.opencv.core.Rect under the name the decompiled files use.
package geometry;

import org.opencv.core.Rect;

public class Rect2 extends Rect {
    public Rect2(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
