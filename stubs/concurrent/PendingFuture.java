// Guava's ListenableFuture under the name the decompiled files use; one type with futures.ProviderFuture.
package concurrent;

public interface PendingFuture extends futures.ProviderFuture {
}
