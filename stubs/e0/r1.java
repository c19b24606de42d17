// CameraX's LensFacingCameraFilter under the name the decompiled files use; only library code that no job reaches uses it.
package e0;

public class r1 {
    public final int lensFacing;

    public r1(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
