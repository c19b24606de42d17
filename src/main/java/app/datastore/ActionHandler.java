/*
 * Flow collector whose emit does one of three things, chosen by action. For a store, it starts a
 * state read unless the store is already in its final state. For a reference, it captures the
 * value and aborts the flow. Otherwise it hands each value to a consumer.
 */
package app.datastore;

import flow.FlowCollector;

import flowinternal.AbortFlowException;

import intrinsics.IntrinsicsKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import refs.ObjectRef;

import util.ValueConsumer;

public final class ActionHandler implements FlowCollector {
    public final int action;
    public final Object target;

    public ActionHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // Action 0 expects a DataStore target, 1 an ObjectRef, and any other value a
        // ValueConsumer; a target of the wrong type fails with ClassCastException.
        switch (this.action) {
            case 0: {
                DataStore dataStore = (DataStore) this.target;
                Object state = dataStore.state.getValue();
                if (state instanceof FinalState) {
                    return Unit.INSTANCE;
                }
                Object result = DataStore.readState(dataStore, true, continuation);
                if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return Unit.INSTANCE;
                }
                return result;
            }
            case 1:
                ((ObjectRef) this.target).element = obj;
                throw new AbortFlowException(this);
            default:
                ((ValueConsumer) this.target).accept(obj);
                return Unit.INSTANCE;
        }
    }
}
