// A settable ListenableFuture of CameraX (FutureChain) under the name the decompiled files use (a = addListener); hands on to guava.
package i0;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public class d_2 extends AbstractFuture<Object> implements x6.c_2, async.ListenableTask, concurrent.PendingFuture, app.monitor.RequestMonitor {
    public static d_2 of(Object value) {
        d_2 future = new d_2();
        future.set(value);
        return future;
    }

    public static d_2 from(ListenableFuture<?> future) {
        d_2 chain = new d_2();
        chain.setFuture(future);
        return chain;
    }

    public void a(Runnable listener, Executor executor) {
        addListener(listener, executor);
    }
}
