// org.opencv.core.RotatedRect under the name the decompiled files use.
package geometry;

import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Size;

public class Ellipse extends RotatedRect {
    public Ellipse(Point center, Size size, double angle) {
        super(center, size, angle);
    }
}
