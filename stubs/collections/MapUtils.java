// kotlin.collections.MapsKt (mapOf, linkedMapOf, toMap, mapCapacity) under the name the decompiled files use, for the pair class the files use; hands on to kotlin-stdlib.
package collections;

import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;
import tuples.Pair;

public final class MapUtils {
    private MapUtils() {
    }

    public static int capacityFor(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static LinkedHashMap linkedMapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap(capacityFor(pairs.length));
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    public static LinkedHashMap mapOf(Pair... pairs) {
        return linkedMapOf(pairs);
    }

    public static LinkedHashMap toMap(Pair[] pairs) {
        return linkedMapOf(pairs);
    }
}
