// Guava's ListenableFuture under the name the decompiled files use; one type with futures.ProviderFuture.
package async;

public interface ListenableTask extends futures.ProviderFuture {
}
