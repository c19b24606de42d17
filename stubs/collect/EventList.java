// Guava's ImmutableList under the name the decompiled files use; hands on to guava.
package collect;

import com.google.common.collect.ImmutableList;
import java.util.AbstractList;
import java.util.RandomAccess;

public class EventList extends AbstractList<Object> implements RandomAccess {
    final ImmutableList<Object> items;

    EventList(ImmutableList<Object> items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
