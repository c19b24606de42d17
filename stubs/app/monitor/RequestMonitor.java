// Guava's ListenableFuture under the name the decompiled files use; hands on to guava.
package app.monitor;

import com.google.common.util.concurrent.ListenableFuture;

public interface RequestMonitor extends ListenableFuture<Object> {
}
