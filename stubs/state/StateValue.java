// CameraX's Quirks (a device's quirks) under the name the decompiled files use; only library code that no job reaches uses it.
package state;

import java.util.ArrayList;
import java.util.List;

public final class StateValue {
    public final List<Object> quirks = new ArrayList<>();

    public Object get(Class<?> type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}
