/*
 * A two-argument suspend lambda that, run on a flow collector, finishes at once with Unit and
 * emits nothing. invoke builds a fresh instance through create and runs its body, and the body
 * rethrows any failure passed in as the resume value.
 */
package app.datastore;

import continuation.SuspendLambda;

import flow.FlowCollector;

import functions.Function2;

import intrinsics.IntrinsicsKt;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ActionCoroutine extends SuspendLambda implements Function2 {
    public ActionCoroutine(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ActionCoroutine) create((FlowCollector) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ActionCoroutine(2, continuation);
    }
}
