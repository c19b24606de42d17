// CameraX's EncodeException under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class ErrorEvent extends Exception {
    public ErrorEvent(String message, Throwable cause) {
        super(message, cause);
    }
}
