// org.opencv.core.CvType's 8-bit single-channel type under the names the decompiled files use.
package geometry;

import org.opencv.core.CvType;

public final class MatTypes {
    public static final int UNSIGNED_BYTE = CvType.CV_8UC1;
    public static final int SINGLE_CHANNEL_BYTES = CvType.CV_8UC1;

    private MatTypes() {
    }
}
