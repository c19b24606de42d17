// MediaPipe's PoseLandmarker under the name the decompiled pose code uses: q is the segmentation-mask output stream index (-1 while masks are not asked for).
package w7;

public final class d_2 {
    public static int q = -1;

    private d_2() {
    }
}
