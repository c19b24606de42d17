// Guava's ListenableFuture under the name the decompiled files use; one type with futures.ListenableFuture.
package futures;

public interface ProviderFuture extends ListenableFuture {
}
