// CameraX's FutureChain (a future set through its completer) under the name the decompiled files use; only library code that no job reaches uses it.
package futures;

import com.google.common.util.concurrent.AbstractFuture;

import completer.CompleterFuture;

public class CompleterBackedFuture extends AbstractFuture<Object> implements app.monitor.RequestMonitor {
    public CompleterFuture completer;
}
