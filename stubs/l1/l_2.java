// androidx.concurrent.futures.CallbackToFutureAdapter.SafeFuture under the name the decompiled files use (b = setException); hands on to concurrent-futures.
package l1;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class l_2 extends AbstractResolvableFuture<Object> implements x6.c_2 {
    public final i_2 completer;

    public l_2(i_2 completer) {
        this.completer = completer;
    }

    public boolean b(Throwable error) {
        return setException(error);
    }
}
