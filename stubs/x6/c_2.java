// Guava's ListenableFuture under the name the decompiled files use; one type with futures.ProviderFuture.
package x6;

public interface c_2 extends concurrent.PendingFuture {
}
