/*
 * Suspension frame for DataStore.writeData that keeps a count across suspension. Resuming stores
 * the result, sets the sign bit of bits and re-enters writeData with this frame.
 */
package app.datastore;

import continuation.ContinuationImpl;

public final class WriteDataContinuation extends ContinuationImpl {
    public final DataStore store;
    public Object value;
    public int count;
    public int bits;

    public WriteDataContinuation(DataStore dataStore, ContinuationImpl continuation) {
        super(continuation);
        this.store = dataStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.bits |= Integer.MIN_VALUE;
        return DataStore.writeData(this.store, this);
    }
}
