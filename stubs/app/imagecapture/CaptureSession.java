// A CameraX take-picture callback holder under the name the decompiled files use; only library code that no job reaches uses it.
package app.imagecapture;

public class CaptureSession {
    public CaptureState state;
}
