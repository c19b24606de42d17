// Guava's RegularImmutableMap.create under the name the decompiled RTSP code uses: a map of n keys and values given alternately; hands on to Guava.
package app.collect;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public final class ImmutableListFactory {
    private ImmutableListFactory() {
    }

    public static Map<Object, Object> create(int n, Object[] alternatingKeysAndValues, Object builder) {
        ImmutableMap.Builder<Object, Object> map = ImmutableMap.builder();
        for (int i = 0; i < n; i++) {
            map.put(alternatingKeysAndValues[2 * i], alternatingKeysAndValues[2 * i + 1]);
        }
        return map.buildOrThrow();
    }
}
