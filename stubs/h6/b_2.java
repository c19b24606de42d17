// Google datatransport's PersistedEvent under the name the decompiled code uses: a is the id, b the transport context, c the event.
package h6;

public final class b_2 {
    public final long a;
    public final event.TransportEvent b;
    public final event.EventResult c;

    public b_2(long id, event.TransportEvent transportContext, event.EventResult event) {
        this.a = id;
        this.b = transportContext;
        this.c = event;
    }
}
