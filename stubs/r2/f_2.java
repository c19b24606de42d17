// media3's DefaultPlaybackSessionManager under the name the decompiled analytics code uses: c gives the session id of a media period, one id per period.
package r2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class f_2 {
    private final Map<Object, String> sessions = new HashMap<>();

    public synchronized String c(j2.s0_2 timeline, g3.d0_2 mediaPeriodId) {
        return sessions.computeIfAbsent(mediaPeriodId.periodUid, key -> UUID.randomUUID().toString());
    }
}
