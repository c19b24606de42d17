// A camera2 RequestMonitor of CameraX under the name the decompiled files use; only library code that no job reaches uses it.
package app.capture;

import java.util.ArrayList;
import java.util.List;

public class MediaLog {
    public final List pendingRequests = new ArrayList();
}
