/*
 * Suspension frame for DataStore.readState that holds the state read and the lock requirement
 * across suspension. Resuming stores the result, sets the sign bit of bits and re-enters readState
 * with false and this frame.
 */
package app.datastore;

import continuation.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ReadKeyContinuation extends ContinuationImpl {
    public final DataStore store;
    public StoreState state;
    public boolean requireLock;
    public Object value;
    public int bits;

    public ReadKeyContinuation(DataStore dataStore, Continuation continuation) {
        super(continuation);
        this.store = dataStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.bits |= Integer.MIN_VALUE;
        return DataStore.readState(this.store, false, this);
    }
}
