// kotlin.jvm.internal.AdaptedFunctionReference (a bound function reference) under the name the decompiled files use; hands on to kotlin-stdlib.
package runtime;

import kotlin.jvm.internal.AdaptedFunctionReference;

public abstract class AdaptedFunction extends AdaptedFunctionReference {
    protected AdaptedFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
