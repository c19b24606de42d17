// CameraX's DefaultSurfaceProcessor under the name the decompiled files use (o = its renderer, b = run on its GL thread); only library code that no job reaches uses it.
package o0;

public class f_2 {
    public final h_2 o = new h_2();

    public void b(Runnable task, Runnable onFailure) {
        onFailure.run();
    }
}
