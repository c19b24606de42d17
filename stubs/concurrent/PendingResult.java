// androidx.concurrent.futures.ResolvableFuture (a completer's cancellation future) under the name the decompiled files use; hands on to concurrent-futures.
package concurrent;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class PendingResult extends AbstractResolvableFuture<Object> {
}
