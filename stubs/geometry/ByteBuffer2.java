// org.opencv.core.MatOfPoint2f under the name the decompiled files use.
package geometry;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class ByteBuffer2 extends MatOfPoint2f {
    public ByteBuffer2() {
    }

    public ByteBuffer2(Point... points) {
        super(points);
    }
}
