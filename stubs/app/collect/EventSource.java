// Guava's ImmutableList.Builder under the name the decompiled RTSP code uses: add and appendLine add, build gives the list; hands on to Guava.
package app.collect;

import com.google.common.collect.ImmutableList;

public final class EventSource {
    private final ImmutableList.Builder<Object> builder;

    public EventSource(int capacity) {
        this.builder = ImmutableList.builderWithExpectedSize(capacity);
    }

    public EventSource add(Object element) {
        builder.add(element);
        return this;
    }

    public EventSource appendLine(String line) {
        return add(line);
    }

    public EventList build() {
        return new EventList(builder.build());
    }
}
