// kotlinx.coroutines.flow.Flow under the name the decompiled files use (t = collect).
package ca;

import kotlin.coroutines.Continuation;

public interface d_2 {
    Object t(e_2 collector, Continuation continuation);
}
