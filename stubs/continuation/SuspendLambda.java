// kotlin.coroutines.jvm.internal.SuspendLambda under the name the decompiled files use; hands on to kotlin-stdlib.
package continuation;

import kotlin.coroutines.Continuation;

public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {
    protected SuspendLambda(int arity, Continuation completion) {
        super(arity, completion);
    }
}
