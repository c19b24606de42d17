// kotlin.collections.MapsKt under the name the decompiled files use (O = mapOf, M = linkedMapOf, N = mapCapacity, L = build); hands on to collections.MapUtils.
package g9;

import collections.MapUtils;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import tuples.Pair;

public final class t_2 {
    private t_2() {
    }

    public static Map O(Pair... pairs) {
        return MapUtils.mapOf(pairs);
    }

    public static LinkedHashMap M(Pair... pairs) {
        return MapUtils.linkedMapOf(pairs);
    }

    public static int N(int expectedSize) {
        return MapUtils.capacityFor(expectedSize);
    }

    public static Map L(h9.c_2 builder) {
        return Collections.unmodifiableMap(builder);
    }
}
