// CameraX's CameraXExecutors.directExecutor under the name the decompiled files use; only library code that no job reaches uses it.
package providers;

import keys.ProviderKey;

public final class Providers {
    private static final ProviderKey DIRECT = new ProviderKey();

    private Providers() {
    }

    public static ProviderKey current() {
        return DIRECT;
    }
}
