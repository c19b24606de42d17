// Guava's ImmutableList under the name the decompiled files use; one type with collect.EventBatch.
package events;

import com.google.common.collect.ImmutableList;

public final class EventBatch extends collect.EventBatch {
    private EventBatch(ImmutableList<Object> items) {
        super(items);
    }
}
