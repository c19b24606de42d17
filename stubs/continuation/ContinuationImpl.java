// kotlin.coroutines.jvm.internal.ContinuationImpl under the name the decompiled files use; hands on to kotlin-stdlib.
package continuation;

import kotlin.coroutines.Continuation;

public abstract class ContinuationImpl extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    protected ContinuationImpl(Continuation completion) {
        super(completion);
    }
}
