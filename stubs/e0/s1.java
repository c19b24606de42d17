// An R8-merged Runnable of CameraX (DefaultSurfaceProcessor snapshot) under the name the decompiled files use; only library code that no job reaches uses it.
package e0;

public class s1 implements Runnable {
    public final int kind;
    public final o0.f_2 processor;
    public final o0.a_2 request;

    public s1(int kind, o0.f_2 processor, o0.a_2 request) {
        this.kind = kind;
        this.processor = processor;
        this.request = request;
    }

    @Override
    public void run() {
    }
}
