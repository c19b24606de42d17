// kotlin.coroutines.CoroutineContext.Element under the name the decompiled files use.
package coroutinecontext;

public interface Element extends CoroutineContext {
    Key getKey();
}
