/*
 * Store state that adds a data payload and an int tag to the version passed to StoreState.
 */
package app.datastore;

public final class KeyedValue extends StoreState {
    public final Object data;
    public final int tag;

    public KeyedValue(int tag, int version, Object data) {
        super(version);
        this.data = data;
        this.tag = tag;
    }
}
