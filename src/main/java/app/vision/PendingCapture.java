/*
 * Pairs a cancellation token with the callback that receives the outcome of one capture. Both
 * fields are dereferenced by equals and hashCode, so both must be non-null. Equality delegates to
 * their own equals.
 */
package app.vision;

import support.ResultCallback;

public final class PendingCapture {
    public final CancellationToken task;

    public final ResultCallback result;

    public PendingCapture(CancellationToken task, ResultCallback result) {
        super();
        this.task = task;
        this.result = result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof PendingCapture) {
            final PendingCapture that = (PendingCapture) other;
            return this.task.equals(that.task) && this.result.equals(that.result);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        // The task hash is multiplied by 31 and the callback hash is added.
        return result.hashCode() + (31 * task.hashCode());
    }

    @Override
    public String toString() {
        return new StringBuilder().append("PendingCapture(task=").append(this.task).append(", result=").append(this.result).append(")").toString();
    }
}
