// CameraX's CameraSelector under the name the decompiled files use (b = front camera, c = back camera).
package y;

public class s_2 extends capture.LensSelector {
    public static final s_2 b = new s_2(LENS_FACING_FRONT);
    public static final s_2 c = new s_2(LENS_FACING_BACK);

    public s_2(int lensFacing) {
        super(lensFacing);
    }
}
