// Gson's LinkedTreeMap under the name the decompiled files use; hands on to gson.
package gson;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public final class LinkedTreeMap extends AbstractMap<Object, Object> {
    private final com.google.gson.internal.LinkedTreeMap<Object, Object> map;

    public LinkedTreeMap(boolean allowNullValues) {
        this.map = new com.google.gson.internal.LinkedTreeMap<>(allowNullValues);
    }

    @Override
    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return map.entrySet();
    }
}
