/*
 * Queue contract for JobResult work with start and release hooks; post() packs an optional
 * callback holder and a runnable into one enqueued JobResult.
 */
package app.dispatch;

import app.datastore.MultiMapBuilder;

public interface TaskSink {
    public abstract void enqueue(JobResult result);

    public abstract void release();

    public abstract void start();

    default void post(ExecutionCallback callback, Runnable runnable) {
        MultiMapBuilder holder = callback == null ? null : new MultiMapBuilder(6, callback);
        enqueue(new JobResult(holder, runnable));
    }

}
