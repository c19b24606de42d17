// CameraX's SurfaceRequest.TransformationInfo under the name the decompiled files use; only library code that no job reaches uses it.
package y;

public class l_2 {
    public boolean d;
}
