// CameraX's ProcessCameraProvider under the name the decompiled files use (done by u0.g_2).
package cameraprovider;

import util.UseCase;

public interface CameraProvider extends camera.CameraController {
    void unbind(UseCase... useCases);
}
