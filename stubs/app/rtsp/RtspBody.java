// media3's SessionDescriptionParser under the name the decompiled RTSP code uses: the SDP lines of a body, grouped by their type letter in order.
package app.rtsp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RtspBody {
    private RtspBody() {
    }

    public static Map<String, List<String>> parse(String body) {
        Map<String, List<String>> lines = new LinkedHashMap<>();
        for (String line : body.split("\r?\n")) {
            int equals = line.indexOf('=');
            if (equals == 1) {
                lines.computeIfAbsent(line.substring(0, 1), key -> new ArrayList<>()).add(line.substring(2));
            }
        }
        return lines;
    }
}
