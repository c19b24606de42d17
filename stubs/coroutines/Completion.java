// kotlinx's CompletableDeferred under the name the decompiled DataStore code uses; hands on to kotlinx-coroutines.
package coroutines;

public interface Completion extends kotlinx.coroutines.CompletableDeferred<Object> {
}
