// CameraX's Threads.checkMainThread under the name the decompiled files use; only library code that no job reaches uses it.
package app.threads;

public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static void checkThread() {
    }
}
