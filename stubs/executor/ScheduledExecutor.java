// A ScheduledExecutorService under the name the decompiled files use; only library code that no job reaches uses it.
package executor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public interface ScheduledExecutor {
    ScheduledFuture schedule(Runnable command, long delay, TimeUnit unit);
}
