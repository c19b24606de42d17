// org.opencv.core.Size under the name the decompiled files use.
package geometry;

import org.opencv.core.Size;

public class Size2 extends Size {
    public Size2(double width, double height) {
        super(width, height);
    }
}
