// CameraX's DeferrableSurface under the name the decompiled files use (a = close); only library code that no job reaches uses it.
package e0;

public abstract class c1_2 {
    public void a() {
    }
}
