// org.opencv.core.CvType's constants under the R8 names the decompiled files use.
package ja;

import org.opencv.core.CvType;

public final class a_2 {
    public static final int a = CvType.CV_8UC1;
    public static final int d = CvType.CV_32F;

    private a_2() {
    }
}
