// Guava's ImmutableListMultimap under the name the decompiled RTSP code uses: map views it by key, getAll gives a key's values; hands on to Guava.
package app.collect;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import java.util.Collection;
import java.util.Map;

public final class HeaderMap {
    public final Map<String, Collection<String>> map;
    private final ImmutableListMultimap<String, String> multimap;

    public HeaderMap(ImmutableListMultimap<String, String> multimap) {
        this.multimap = multimap;
        this.map = multimap.asMap();
    }

    public EventBatch getAll(String name) {
        return new EventBatch(ImmutableList.copyOf((Collection<Object>) (Collection) multimap.get(name)));
    }
}
