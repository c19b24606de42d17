// The surface-update state of CameraX's VideoCapture under the name the decompiled files use; only library code that no job reaches uses it.
package camera;

public class SurfaceUpdater extends SurfaceUpdate {
}
