/*
 * Suspension frame for DataStore.updateData that keeps a completion across suspension. On resume
 * it stores the result, sets the sign bit of bits and re-enters updateData with null and this
 * frame.
 */
package app.datastore;

import continuation.ContinuationImpl;

import coroutines.Completion;

public final class UpdateDataContinuation extends ContinuationImpl {
    public final DataStore store;
    public Completion flow;
    public Object value;
    public int bits;

    public UpdateDataContinuation(DataStore dataStore, ContinuationImpl continuation) {
        super(continuation);
        this.store = dataStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        bits |= Integer.MIN_VALUE;
        return DataStore.updateData(this.store, null, this);
    }
}
