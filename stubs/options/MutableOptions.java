// CameraX's MutableOptionsBundle under the name the decompiled files use: a use case's options, keyed by option.
package options;

import java.util.HashMap;
import java.util.Map;

public class MutableOptions {
    private final Map<Object, Object> values = new HashMap<>();

    public synchronized void put(Object option, Object value) {
        values.put(option, value);
    }

    public synchronized Object get(Object option, Object defaultValue) {
        Object value = values.get(option);
        return value != null ? value : defaultValue;
    }
}
