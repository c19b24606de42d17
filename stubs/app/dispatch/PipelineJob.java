// Job of the library job queue that the decompiled dispatch code uses: its entry and what runs when it completes.
package app.dispatch;

public class PipelineJob {
    public JobResult result;
    public Runnable completion;

    public PipelineJob(Runnable completion) {
        this.completion = completion;
    }
}
