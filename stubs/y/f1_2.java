// CameraX's ImageProxy under the name the decompiled files use (a = getPlanes).
package y;

public interface f1_2 extends util.ImageProxy {
    @Override
    e1_2[] getPlanes();

    default e1_2[] a() {
        return getPlanes();
    }
}
