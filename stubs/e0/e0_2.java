// CameraX's CameraControl under the name the decompiled files use (j = setZoomRatio).
package e0;

public interface e0_2 {
    futures.ListenableFuture j(float zoomRatio);
}
