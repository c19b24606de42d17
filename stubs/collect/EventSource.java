// Guava's ImmutableList.Builder under the name the decompiled files use; hands on to guava.
package collect;

import com.google.common.collect.ImmutableList;

public final class EventSource {
    private final ImmutableList.Builder<Object> builder = ImmutableList.builder();

    public EventList build() {
        return new EventList(builder.build());
    }
}
