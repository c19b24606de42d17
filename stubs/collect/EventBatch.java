// Guava's ImmutableList (copyOf, of) under the name the decompiled files use; one type with collect.EventList.
package collect;

import com.google.common.collect.ImmutableList;
import java.util.Collection;

public class EventBatch extends EventList {
    protected EventBatch(ImmutableList<Object> items) {
        super(items);
    }

    public static EventBatch copyOf(Collection<?> items) {
        return new EventBatch(ImmutableList.copyOf(items));
    }

    public static EventBatch of(Object item) {
        return new EventBatch(ImmutableList.of(item));
    }
}
