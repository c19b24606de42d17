// An R8-merged Runnable of CameraX under the name the decompiled files use; only library code that no job reaches uses it.
package i0;

public class h_2 implements Runnable {
    public final int kind;
    public final Object captured;

    public h_2(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public void run() {
    }
}
