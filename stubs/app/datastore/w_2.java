// kotlinx flow operator collector the decompiled code merges under this name: wraps the downstream collector.
package app.datastore;

public final class w_2 implements ca.e_2 {
    public final ca.e_2 collector;
    public final int kind;

    public w_2(ca.e_2 collector, int kind) {
        this.collector = collector;
        this.kind = kind;
    }
}
