// Google datatransport's EventInternal.Builder under the name the decompiled code uses: a adds metadata, d builds the event.
package r;

import java.util.HashMap;
import java.util.Map;

public final class y1_2 {
    private final String transportName;
    private final Map<String, String> metadata = new HashMap<>();

    public y1_2(String transportName) {
        this.transportName = transportName;
    }

    public y1_2 a(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public event.EventResult d() {
        return new event.EventResult(transportName, new HashMap<>(metadata));
    }
}
