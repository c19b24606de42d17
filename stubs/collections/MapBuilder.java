// kotlin.collections.MapsKt (mapOf, mutableMapOf) under the name the decompiled files use; hands on to collections.MapUtils.
package collections;

import java.util.LinkedHashMap;
import tuples.Pair;

public final class MapBuilder {
    private MapBuilder() {
    }

    public static LinkedHashMap of(Pair... pairs) {
        return MapUtils.mapOf(pairs);
    }

    public static LinkedHashMap mapOf(Pair... pairs) {
        return MapUtils.mapOf(pairs);
    }

    public static LinkedHashMap build(Pair... pairs) {
        return MapUtils.mapOf(pairs);
    }

    public static LinkedHashMap mutableOf(Pair... pairs) {
        return MapUtils.linkedMapOf(pairs);
    }

    public static LinkedHashMap ofPairs(Pair... pairs) {
        return MapUtils.mapOf(pairs);
    }
}
