// androidx DataStore's Final state under the name the decompiled files use: the store is closed with this exception.
package app.datastore;

public final class FinalState extends StoreState {
    public final Throwable finalException;

    public FinalState(Throwable finalException) {
        super(Integer.MAX_VALUE);
        this.finalException = finalException;
    }
}
