// CameraX's InvalidConfigException under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class TaskException extends Exception {
    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
