// CameraX's ProcessCameraProvider under the name the decompiled files use (done by u0.g_2).
package camera;

public interface CameraController {
    void unbindAll();

    void shutdown();
}
