// CameraX's Camera under the name the decompiled files use.
package provider;

public interface BoundCamera extends util.CameraHandle {
}
