// Library lambda the decompiled code merges, under the name it uses: kind 3 persists a datatransport event (a transport, b context, c event); kind 10 resolves a future with the encoder settings c.
package camera;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class FrameTask implements Runnable, i6.b_2, CallbackToFutureAdapter.Resolver<Object> {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public FrameTask(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public Object e() {
        if (kind == 3) {
            transport.EventTransport transport = (transport.EventTransport) a;
            transport.persisted.add(new h6.b_2(transport.persisted.size() + 1, (event.TransportEvent) b, (event.EventResult) c));
        }
        return null;
    }

    @Override
    public void run() {
        e();
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        completer.set(c);
        return "FrameTask " + kind;
    }
}
