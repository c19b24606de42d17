// CameraX's DeferrableSurface under the name the decompiled files use; only library code that no job reaches uses it.
package app.camera;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class DeferrableSurface {
    public static final AtomicInteger useCounter = new AtomicInteger();
    public static final AtomicInteger idCounter = new AtomicInteger();

    public final Object lock = new Object();
    public Future terminationFuture;
    public boolean closed;
    public int useCount;

    public void logSurfaceEvent(String message, int useCount, int totalCount) {
    }
}
