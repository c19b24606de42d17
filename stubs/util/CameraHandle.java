// CameraX's Camera under the name the decompiled files use.
package util;

public interface CameraHandle {
}
