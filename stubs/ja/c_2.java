// org.opencv.core.MatOfPoint2f under the R8 name the decompiled files use.
package ja;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class c_2 extends MatOfPoint2f {
    public c_2(Point... points) {
        super(points);
    }
}
