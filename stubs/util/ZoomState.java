// CameraX's ZoomState under the name the decompiled files use.
package util;

public interface ZoomState extends zoom.ZoomLevels {
}
