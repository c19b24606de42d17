// CameraX's Futures under the name the decompiled files use; hands on to guava; only library code that no job reaches uses it.
package futures;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class FutureCombiner {
    private FutureCombiner() {
    }

    public static Object getResult(Future future) throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(future);
    }

    public static void addCallback(ListenableFuture future, FutureCallback callback, Executor executor) {
        Futures.addCallback(future, callback, executor);
    }

    public static app.monitor.RequestMonitor nonCancelling(ListenableFuture future) {
        return i0.d_2.from(Futures.nonCancellationPropagating(future));
    }
}
