// CameraX's Camera.
package androidx.camera.core;

public interface Camera {
}
