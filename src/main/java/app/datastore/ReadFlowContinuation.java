/*
 * Suspension frame for Coordinator.lock that keeps the data read and the mutex across suspension.
 * On resume it stores the result, sets the sign bit of bits and re-enters lock with null and
 * itself.
 */
package app.datastore;

import continuation.ContinuationImpl;

import sync.MutexLock;

public final class ReadFlowContinuation extends ContinuationImpl {
    public final Coordinator coordinator;
    public Object data;
    public MutexLock mutex;
    public Object value;
    public int bits;

    public ReadFlowContinuation(Coordinator coordinator, ContinuationImpl continuation) {
        super(continuation);
        this.coordinator = coordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.bits |= Integer.MIN_VALUE;
        return this.coordinator.lock(null, this);
    }
}
