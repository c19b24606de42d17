// org.opencv.core.Rect under the R8 name the decompiled files use.
package ja;

import org.opencv.core.Rect;

public class f_2 extends Rect {
    public f_2(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
