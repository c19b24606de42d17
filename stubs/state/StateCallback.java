// An observer wrapper of CameraX's QuirkSettingsHolder under the name the decompiled files use; only library code that no job reaches uses it.
package state;

import app.quirk.InitCallback;

public final class StateCallback {
    public final int kind;
    public final InitCallback callback;

    public StateCallback(int kind, InitCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
