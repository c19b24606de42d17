// org.opencv.core.Scalar under the R8 name the decompiled files use.
package ja;

import org.opencv.core.Scalar;

public class h_2 extends Scalar {
    public h_2(double v0) {
        super(v0);
    }

    public h_2(double v0, double v1, double v2) {
        super(v0, v1, v2);
    }
}
