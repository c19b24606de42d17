// A CameraX session-callback holder under the name the decompiled files use; only library code that no job reaches uses it.
package app.camera;

public class ObserverHolder {
}
