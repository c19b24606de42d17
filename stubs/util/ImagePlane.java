// CameraX's ImageProxy.PlaneProxy under the name the decompiled files use.
package util;

public interface ImagePlane extends Plane {
}
