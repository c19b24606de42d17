// org.opencv.core.Point under the R8 name the decompiled files use.
package ja;

import org.opencv.core.Point;

public class e_2 extends Point {
    public e_2() {
    }

    public e_2(double x, double y) {
        super(x, y);
    }
}
