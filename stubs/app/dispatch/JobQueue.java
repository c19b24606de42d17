// Library job queue that the decompiled dispatch code uses: active, pending and keyed jobs; dispatchJob runs a job's entry, then its completion, on the executor.
package app.dispatch;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executor;

public class JobQueue {
    public boolean released;
    public final Collection activeJobs = new HashSet();
    public final Collection pendingJobs = new ArrayDeque();
    public final HashMap keyedJobs = new HashMap();
    private final Executor executor;

    public JobQueue(Executor executor) {
        this.executor = executor;
    }

    public void dispatchJob(PipelineJob job) {
        JobResult result = job.result;
        if (result != null) {
            executor.execute(() -> {
                result.prepare.run();
                job.completion.run();
            });
        }
    }
}
