/*
 * Suspension frame for MessageActor.process that holds the mutex lock across suspension. When
 * resumed, it stores the result, sets the sign bit of bits and calls process again with itself.
 */
package app.datastore;

import continuation.ContinuationImpl;

import sync.MutexLock;

public final class EditContinuation extends ContinuationImpl {
    public final MessageActor store;
    public MutexLock lock;
    public Object value;
    public int bits;

    public EditContinuation(MessageActor messageActor, ContinuationImpl continuation) {
        super(continuation);
        this.store = messageActor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        bits |= Integer.MIN_VALUE;
        return this.store.process(this);
    }
}
