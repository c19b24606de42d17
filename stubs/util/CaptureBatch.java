// CameraX's FocusMeteringAction under the name the decompiled files use; only library code that no job reaches uses it.
package util;

import java.util.ArrayList;
import java.util.List;

public class CaptureBatch {
    public final List afPoints = new ArrayList();
    public final List aePoints = new ArrayList();
    public final List awbPoints = new ArrayList();
    public long autoCancelDurationMs;
}
