/*
 * Suspension frame for DataStore.withScope that keeps a local reference across suspension. On
 * resume it stores the result, sets the sign bit of bits and calls withScope with null, false and
 * itself.
 */
package app.datastore;

import continuation.ContinuationImpl;

import refs.LocalRef;

public final class ScopeContinuation extends ContinuationImpl {
    public final DataStore store;
    public Object value;
    public LocalRef ref;
    public int bits;

    public ScopeContinuation(DataStore dataStore, ContinuationImpl continuation) {
        super(continuation);
        this.store = dataStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.bits |= Integer.MIN_VALUE;
        return this.store.withScope(null, false, this);
    }
}
