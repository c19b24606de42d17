// kotlin.collections.builders.MapBuilder (buildMap { }) under the name the decompiled files use: an insertion-ordered map that g9.t_2.L finishes.
package h9;

import java.util.LinkedHashMap;

public final class c_2 extends LinkedHashMap<Object, Object> {
    public c_2(int initialCapacity) {
        super(initialCapacity);
    }
}
