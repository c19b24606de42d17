// Two-argument library lambdas the decompiled code merges under this name: kind 6 is kotlin's CoroutineContext.plus fold step; the others fail an undelivered DataStore message's acknowledgement with the cause.
package app.datastore;

import coroutinecontext.CoroutineContext;
import coroutinecontext.Element;
import coroutinecontext.EmptyCoroutineContext;
import coroutinecontext.Key;

import java.util.concurrent.CancellationException;

public final class StoreFunction implements functions.Function2 {
    public final int kind;

    public StoreFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object first, Object second) {
        if (kind == 6) {
            Element element = (Element) second;
            CoroutineContext removed = ((CoroutineContext) first).minusKey(element.getKey());
            // Unlike kotlin's fold step, which moves any ContinuationInterceptor to the end of the
            // combined context, this stub appends the new element after the rest as it is.
            return removed == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(removed, element);
        }
        if (first instanceof kotlinx.coroutines.CompletableDeferred) {
            Throwable cause = (Throwable) second;
            ((kotlinx.coroutines.CompletableDeferred) first).completeExceptionally(cause != null ? cause : new CancellationException("DataStore scope was cancelled before updateData could complete"));
        }
        return kotlin.Unit.INSTANCE;
    }

    static final class CombinedContext implements CoroutineContext {
        final CoroutineContext left;
        final Element element;

        CombinedContext(CoroutineContext left, Element element) {
            this.left = left;
            this.element = element;
        }

        @Override
        public Object fold(Object initial, functions.Function2 operation) {
            return operation.invoke(left.fold(initial, operation), element);
        }

        @Override
        public Element get(Key key) {
            Element found = element.get(key);
            return found != null ? found : left.get(key);
        }

        @Override
        public CoroutineContext minusKey(Key key) {
            if (element.get(key) != null) {
                return left;
            }
            CoroutineContext newLeft = left.minusKey(key);
            if (newLeft == left) {
                return this;
            }
            return newLeft == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(newLeft, element);
        }

        @Override
        public CoroutineContext plus(CoroutineContext context) {
            return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new StoreFunction(6));
        }
    }
}
