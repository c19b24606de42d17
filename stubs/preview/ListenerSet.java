// Camera2CameraControlImpl's capture-callback set under the name the decompiled files use; only library code that no job reaches uses it.
package preview;

import android.util.ArrayMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ListenerSet {
    public final Set listeners = new HashSet();
    public final Map executors = new ArrayMap();
}
