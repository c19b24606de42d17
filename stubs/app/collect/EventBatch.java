// Guava's ImmutableList under the name the decompiled RTSP code uses; hands on to Guava.
package app.collect;

import com.google.common.collect.ImmutableList;

import java.util.AbstractList;
import java.util.Collection;

public class EventBatch extends AbstractList<Object> {
    public static final TrackInfo EMPTY_TRACK = new TrackInfo();

    private final ImmutableList<Object> elements;

    EventBatch(ImmutableList<Object> elements) {
        this.elements = elements;
    }

    /**
     * Always builds a new wrapper, whereas Guava's copyOf may return an ImmutableList argument
     * itself.
     */
    public static EventBatch copyOf(Collection elements) {
        return new EventBatch(ImmutableList.copyOf((Collection<Object>) elements));
    }

    @Override
    public Object get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }
}
