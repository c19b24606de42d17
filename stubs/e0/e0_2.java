// CameraX's CameraControl under the name the decompiled files use (j = setZoomRatio).
package e0;

import futures.ListenableFuture;

public interface e0_2 {
    ListenableFuture j(float zoomRatio);
}
