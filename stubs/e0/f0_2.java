// CameraX's CameraInfo under the name the decompiled files use.
package e0;

public interface f0_2 {
}
