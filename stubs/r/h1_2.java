// A camera2 capture session of CameraX under the name the decompiled files use (b = close, m = the open future); only library code that no job reaches uses it.
package r;

public class h1_2 {
    public void b() {
    }

    public x6.c_2 m() {
        return i0.d_2.of(null);
    }
}
