/*
 * Pairs a cancellation token with the callback that receives its result, with value equality over
 * both.
 */
package app.vision;

import bridge.ResultCallback;

public final class NativePhotoJob {
    public final CancellationToken task;
    public final ResultCallback result;

    public NativePhotoJob(CancellationToken task, ResultCallback result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NativePhotoJob)) return false;
        NativePhotoJob that = (NativePhotoJob) other;
        // Both fields must be non-null here and in hashCode; RecognitionFailureTask matches jobs
        // with ==, so an equal but distinct job does not count there.
        return this.task.equals(that.task) && this.result.equals(that.result);
    }

    @Override
    public int hashCode() {
        int h = task.hashCode();
        h = h * 31 + result.hashCode();
        return h;
    }

    @Override
    public String toString() {
        String b = "NativePhotoJob(task=" + task + ", result=" + result + ")";
        return b;
    }
}
