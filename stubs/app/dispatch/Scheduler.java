// Shared state of the library job scheduler that the decompiled dispatch code uses: queues by callback, the lock and the count of running tasks.
package app.dispatch;

import java.util.HashMap;

public final class Scheduler {
    public static final HashMap queues = new HashMap();
    public static final Object LOCK = new Object();
    public static int activeCount;

    private Scheduler() {
    }

    public static void onTaskFinished(ExecutionCallback callback) {
        if (callback != null && !callback.isActive()) {
            queues.remove(callback);
        }
    }
}
