// A CameraX surface callback under the name the decompiled files use; only library code that no job reaches uses it.
package video;

public class SurfaceCallback {
}
