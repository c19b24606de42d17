// Guava's ImmutableList (as RegularImmutableList) under the second name the decompiled RTSP code uses; EMPTY is the empty list.
package app.collect;

import com.google.common.collect.ImmutableList;

public class EventList extends EventBatch {
    public static final EventList EMPTY = new EventList(ImmutableList.of());

    EventList(ImmutableList<Object> elements) {
        super(elements);
    }
}
