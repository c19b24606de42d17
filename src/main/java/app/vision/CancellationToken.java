/*
 * Cooperative cancellation flag: code sets cancelled, and long-running work calls throwIfCancelled
 * between steps to abort.
 */
package app.vision;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellationToken {
    public final AtomicBoolean cancelled;

    public CancellationToken() {
        this.cancelled = new AtomicBoolean(false);
    }

    public final void throwIfCancelled() {
        // An interrupted current thread also counts as cancelled, even while the flag is still
        // false.
        if (this.cancelled.get() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Recognition was cancelled");
        }
    }
}
