// kotlinx.coroutines.flow.FlowCollector under the name the decompiled files use; hands on to kotlinx-coroutines; only library code that no job reaches uses it.
package flow;

public interface FlowCollector extends kotlinx.coroutines.flow.FlowCollector<Object> {
}
