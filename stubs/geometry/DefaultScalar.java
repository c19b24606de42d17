// org.opencv.core.Scalar under the name the decompiled files use.
package geometry;

import org.opencv.core.Scalar;

public class DefaultScalar extends Scalar {
    public DefaultScalar(double v0, double v1, double v2) {
        super(v0, v1, v2);
    }
}
