/*
 * Suspension frame for DataStore.produce that carries the lock flag, data reference, previous and
 * pending values and version across suspension. On resume it stores the result, sets the sign bit
 * of bits and re-enters produce with false as the flag.
 */
package app.datastore;

import continuation.ContinuationImpl;

import java.io.Serializable;

import refs.ObjectRef;

public final class ProduceContinuation extends ContinuationImpl {
    public final DataStore store;
    public boolean locked;
    public ObjectRef dataRef;
    public Object previous;
    public Object value;
    public Serializable pending;
    public int version;
    public int bits;

    public ProduceContinuation(DataStore dataStore, ContinuationImpl continuation) {
        super(continuation);
        this.store = dataStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.bits |= Integer.MIN_VALUE;
        return DataStore.produce(this.store, false, this);
    }
}
