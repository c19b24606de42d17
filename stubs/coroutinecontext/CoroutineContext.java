// kotlin.coroutines.CoroutineContext under the name the decompiled files use (its Element and Key under their own names).
package coroutinecontext;

import functions.Function2;

public interface CoroutineContext {
    Object fold(Object initial, Function2 operation);

    Element get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext context);
}
