/*
 * Contract for a store: apply a suspending transform through update, and observe values through
 * data.
 */
package app.datastore;

import continuation.SuspendLambda;

import flow.Flow;

import functions.Function2;

public interface StoreAction {
    Object update(Function2 transform, SuspendLambda continuation);

    Flow data();
}
