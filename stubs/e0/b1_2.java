// CameraX's DeferrableSurface.SurfaceClosedException under the name the decompiled files use; only library code that no job reaches uses it.
package e0;

public class b1_2 extends Exception {
    public final c1_2 surface;

    public b1_2(String message, c1_2 surface) {
        super(message);
        this.surface = surface;
    }
}
