// org.opencv.core.Size under the R8 name the decompiled files use.
package ja;

import org.opencv.core.Size;

public class i_2 extends Size {
    public i_2(double width, double height) {
        super(width, height);
    }
}
