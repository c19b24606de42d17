/*
 * Coroutine context element that links a DataStore to the element of the enclosing update, forming
 * a chain. checkNested walks this chain to reject a nested update on any store already in it.
 * Every instance reports DefaultKey as its key.
 */
package app.datastore;

import coroutinecontext.CoroutineContext;
import coroutinecontext.Element;
import coroutinecontext.EmptyCoroutineContext;
import coroutinecontext.Key;

import functions.Function2;

public final class ContextElement implements Element {
    public final ContextElement parent;
    public final DataStore store;

    public ContextElement(ContextElement contextElement, DataStore dataStore) {
        this.parent = contextElement;
        this.store = dataStore;
    }

    public final void checkNested(DataStore dataStore) {
        // The check compares by identity and recurses through every parent, so a store two or more
        // levels up is also rejected, while different stores may nest freely.
        if (this.store == dataStore) {
            throw new IllegalStateException("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
        }
        ContextElement contextElement = this.parent;
        if (contextElement != null) {
            contextElement.checkNested(dataStore);
        }
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final Element get(Key key) {
        return android.support.v4.media.session.a_2.x(this, key);
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        return android.support.v4.media.session.a_2.F(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        // Adding the empty context returns this element unchanged; otherwise the other context is
        // folded onto this one with a combining function.
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new StoreFunction(6));
    }

    @Override
    public final Key getKey() {
        return DefaultKey.INSTANCE;
    }
}
