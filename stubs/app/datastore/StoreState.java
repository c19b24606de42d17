// androidx DataStore's State under the name the decompiled files use: a state of the stored data with its version.
package app.datastore;

public abstract class StoreState {
    public final int version;

    public StoreState(int version) {
        this.version = version;
    }
}
