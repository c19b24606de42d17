// CameraX's CameraRepository under the name the decompiled files use; only library code that no job reaches uses it.
package app.camera;

import java.util.Collection;
import java.util.HashSet;

public class CameraRegistry {
    public static class PendingCallback {
        public void clear(Object value) {
        }
    }

    public final Object lock = new Object();
    public final Collection hosts = new HashSet();
    public PendingCallback pendingCallback;
    public Object activeSession;
}
