// CameraX's SurfaceRequest.TransformationInfoListener under the name the decompiled files use; only library code that no job reaches uses it.
package y;

public interface y1_2 {
    void f(l_2 info);
}
