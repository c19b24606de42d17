/*
 * Suspension frame for DataStore.readData that holds the mutex across suspension. Resuming stores
 * the result, sets the sign bit of bits and re-enters readData with this frame.
 */
package app.datastore;

import continuation.ContinuationImpl;

import sync.MutexLock;

public final class ReadDataContinuation extends ContinuationImpl {
    public final DataStore store;
    public MutexLock mutex;
    public Object value;
    public int bits;

    public ReadDataContinuation(DataStore dataStore, ContinuationImpl continuation) {
        super(continuation);
        this.store = dataStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        bits |= Integer.MIN_VALUE;
        return DataStore.readData(this.store, this);
    }
}
