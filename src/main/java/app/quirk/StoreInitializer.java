/*
 * When the class first loads, registers a StateCallback wrapping InitCallback under the current
 * provider key in the shared state registry; registry is volatile so that a write on one thread is
 * seen by reads on others.
 */
package app.quirk;

import keys.ProviderKey;

import providers.Providers;

import state.StateCallback;
import state.StateRegistry;
import state.StateValue;

public abstract class StoreInitializer {
    public static volatile StateValue registry;

    static {
        StateRegistry registrar = StateRegistry.shared;
        ProviderKey key = Providers.current();
        InitCallback callback = new InitCallback(0);
        registrar.entries.register(key, new StateCallback(1, callback));
    }
}
