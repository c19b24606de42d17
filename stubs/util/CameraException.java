// CameraX's CameraControl.OperationCanceledException under the name the decompiled files use; only library code that no job reaches uses it.
package util;

public class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
