/*
 * Suspension frame for Coordinator.tryLock that keeps the mutex and whether it was locked across
 * suspension. On resume it stores the result, sets the sign bit of bits and re-enters tryLock with
 * null and itself.
 */
package app.datastore;

import continuation.ContinuationImpl;

import sync.MutexLock;

public final class MigrateContinuation extends ContinuationImpl {
    public final Coordinator coordinator;
    public MutexLock mutex;
    public boolean locked;
    public Object value;
    public int bits;

    public MigrateContinuation(Coordinator coordinator, ContinuationImpl continuation) {
        super(continuation);
        this.coordinator = coordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.bits |= Integer.MIN_VALUE;
        return this.coordinator.tryLock(null, this);
    }
}
