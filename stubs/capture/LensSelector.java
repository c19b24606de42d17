// CameraX's CameraSelector under the name the decompiled files use: the front or the back camera.
package capture;

public class LensSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final LensSelector FRONT = new LensSelector(LENS_FACING_FRONT);
    public static final LensSelector BACK = new LensSelector(LENS_FACING_BACK);

    public final int lensFacing;

    public LensSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
