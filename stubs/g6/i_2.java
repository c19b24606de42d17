// Google datatransport's Uploader under the name the decompiled code uses: c is the event store, i the client-health metrics store.
package g6;

public class i_2 {
    public final h6.g_2 c;
    public final h6.g_2 i;

    public i_2(h6.g_2 eventStore, h6.g_2 clientHealthMetricsStore) {
        this.c = eventStore;
        this.i = clientHealthMetricsStore;
    }
}
