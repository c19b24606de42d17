// kotlinx.coroutines.flow.Flow under the name the decompiled files use; hands on to kotlinx-coroutines; only library code that no job reaches uses it.
package flow;

public interface Flow extends kotlinx.coroutines.flow.Flow<Object> {
}
