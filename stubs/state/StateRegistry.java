// CameraX's QuirkSettingsHolder under the name the decompiled files use; only library code that no job reaches uses it.
package state;

import keys.ProviderKey;

public final class StateRegistry {
    public static final class Entries {
        public void register(ProviderKey executor, StateCallback callback) {
        }
    }

    public static final StateRegistry shared = new StateRegistry();

    public final Entries entries = new Entries();
}
