// CameraX's QuirkSettingsHolder under the name the decompiled files use; only library code that no job reaches uses it.
package state;

import java.util.LinkedHashMap;
import java.util.Map;
import keys.ProviderKey;

public final class StateRegistry {
    public static final class Entries {
        public final Map<StateCallback, ProviderKey> observers = new LinkedHashMap<>();

        public void register(ProviderKey executor, StateCallback callback) {
            observers.put(callback, executor);
        }
    }

    public static final StateRegistry shared = new StateRegistry();

    public final Entries entries = new Entries();
}
