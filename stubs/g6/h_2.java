// An R8-merged CallbackToFutureAdapter.Resolver of CameraX (a future with a timeout) under the name the decompiled files use; only library code that no job reaches uses it.
package g6;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;

public class h_2 implements l1.j_2 {
    public final int kind;
    public final long timeoutMs;
    public final ListenableFuture future;
    public final ScheduledExecutorService scheduler;

    public h_2(int kind, long timeoutMs, ListenableFuture future, ScheduledExecutorService scheduler) {
        this.kind = kind;
        this.timeoutMs = timeoutMs;
        this.future = future;
        this.scheduler = scheduler;
    }

    @Override
    public Object k(l1.i_2 completer) {
        return null;
    }
}
