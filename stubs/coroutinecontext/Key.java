// kotlin.coroutines.CoroutineContext.Key under the name the decompiled files use.
package coroutinecontext;

public interface Key {
}
