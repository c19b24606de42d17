// Callback of the library job queue that the decompiled dispatch code uses: whether its owner is still active.
package app.dispatch;

public interface ExecutionCallback {
    boolean isActive();
}
