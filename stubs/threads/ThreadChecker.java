// CameraX's Threads.isMainThread under the name the decompiled files use.
package threads;

import android.os.Looper;

public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
