// Google datatransport's EventInternal under the name the decompiled code uses: a transport name and metadata; c gives a builder holding them.
package event;

import java.util.HashMap;
import java.util.Map;

public class EventResult {
    public final String transportName;
    public final Map<String, String> metadata;

    public EventResult(String transportName, Map<String, String> metadata) {
        this.transportName = transportName;
        this.metadata = metadata;
    }

    public r.y1_2 c() {
        r.y1_2 builder = new r.y1_2(transportName);
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
