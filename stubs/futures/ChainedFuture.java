// CameraX's ChainingListenableFuture under the name the decompiled files use; only library code that no job reaches uses it.
package futures;

public class ChainedFuture extends CompleterBackedFuture implements Runnable {
    public volatile app.monitor.RequestMonitor inputFuture;

    @Override
    public void run() {
    }
}
