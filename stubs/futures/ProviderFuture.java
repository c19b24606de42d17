// Guava's ListenableFuture under the name the decompiled files use; hands on to guava.
package futures;

import com.google.common.util.concurrent.ListenableFuture;

public interface ProviderFuture extends ListenableFuture<Object> {
}
