// A camera2 object of CameraX that owns a scheduled executor, under the name the decompiled files use; only library code that no job reaches uses it.
package r;

import java.util.concurrent.ScheduledExecutorService;

public class s0_2 {
    public ScheduledExecutorService c;
}
