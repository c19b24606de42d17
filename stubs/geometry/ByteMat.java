// org.opencv.core.MatOfByte under the name the decompiled files use.
package geometry;

import org.opencv.core.MatOfByte;

public class ByteMat extends MatOfByte {
    public ByteMat() {
    }
}
