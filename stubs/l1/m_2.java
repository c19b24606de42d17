// androidx.concurrent.futures.ResolvableFuture (a completer's cancellation future) under the name the decompiled files use; hands on to concurrent-futures.
package l1;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class m_2 extends AbstractResolvableFuture<Object> {
}
