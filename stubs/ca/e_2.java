// kotlinx.coroutines.flow.FlowCollector under the name the decompiled files use.
package ca;

public interface e_2 {
}
