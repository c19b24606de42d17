/*
 * Suspension frame for Migrations.run that keeps the iterator, the migrations object and a value
 * across suspensions. On resume it stores the result, sets the sign bit of bits and re-enters
 * Migrations.run with this frame.
 */
package app.datastore;

import continuation.ContinuationImpl;

import java.io.Serializable;
import java.util.Iterator;

import kotlin.coroutines.Continuation;

import migration.Migrations;

public final class CollectContinuation extends ContinuationImpl {
    public Iterator iterator;
    public Object value;
    public int bits;
    public Serializable migrations;

    public CollectContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.bits |= Integer.MIN_VALUE;
        return Migrations.run(null, null, this);
    }
}
