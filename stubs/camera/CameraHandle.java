// CameraX's Camera under the name the decompiled files use.
package camera;

public interface CameraHandle extends provider.BoundCamera {
}
