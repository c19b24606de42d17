// androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture under the name the decompiled files use (fail = setException); hands on to concurrent-futures.
package concurrent;

import androidx.concurrent.futures.AbstractResolvableFuture;

/**
 * Unlike the library's SafeFuture, this holds the completer by a strong reference, and cancel
 * never notifies it.
 */
public class CompleterBackedFuture extends AbstractResolvableFuture<Object> implements x6.c_2 {
    public final CompleterFuture completer;

    public CompleterBackedFuture(CompleterFuture completer) {
        this.completer = completer;
    }

    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable error) {
        return super.setException(error);
    }

    public boolean fail(Exception error) {
        return setException(error);
    }
}
