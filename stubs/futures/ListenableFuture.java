// Guava's ListenableFuture under the name the decompiled files use; one type with app.monitor.RequestMonitor.
package futures;

public interface ListenableFuture extends app.monitor.RequestMonitor {
}
