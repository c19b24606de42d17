// A library state store under the name the decompiled files use; only library code that no job reaches uses it.
package flow;

import java.util.HashMap;
import java.util.Map;

public class CameraConfig {
    public static class Store {
        public final Map<Integer, CameraOutput> entries = new HashMap<>();
    }

    public final Store store = new Store();
}
