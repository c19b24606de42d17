// androidx.concurrent.futures.CallbackToFutureAdapter.Completer under the name the decompiled files use (its package-private fields public here).
package concurrent;

/**
 * Unlike the library's Completer, nothing fails the future if this completer is dropped unset.
 */
public class CompleterFuture {
    public Object tag;
    public CompleterBackedFuture future;
    public PendingResult cancellationResult;

    public boolean set(Object value) {
        CompleterBackedFuture target = future;
        boolean done = target != null && target.set(value);
        if (done) {
            release();
        }
        return done;
    }

    public boolean setException(Throwable error) {
        CompleterBackedFuture target = future;
        boolean done = target != null && target.setException(error);
        if (done) {
            release();
        }
        return done;
    }

    private void release() {
        tag = null;
        future = null;
        cancellationResult = null;
    }
}
