// CameraX's CameraState.StateError under the name the decompiled files use.
package util;

public class CameraError {
    public final int code;
    public final Throwable cause;

    public CameraError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }
}
