// CameraX's SettableImageProxy under the name the decompiled files use (p = image, u = width, v = height, s = image info).
package y;

public class u1_2 extends capture.CameraFrame {
    public final f1_2 p;
    public final int u;
    public final int v;
    public final ImageInfo s;

    public u1_2(f1_2 p, ImageInfo s, int u, int v) {
        super(p, s, u, v);
        this.p = p;
        this.u = u;
        this.v = v;
        this.s = s;
    }
}
