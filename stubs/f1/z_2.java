// CameraX's TextureViewImplementation under the name the decompiled files use (h = its SurfaceRequest); only library code that no job reaches uses it.
package f1;

public class z_2 {
    public y.z1_2 h;
}
