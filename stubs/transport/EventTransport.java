// Google datatransport's DefaultScheduler under the name the decompiled code uses: backends by name, a guard that runs critical sections one at a time, and the events it has persisted.
package transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class EventTransport {
    public static final Logger LOGGER = Logger.getLogger(EventTransport.class.getName());

    public final HashMap<String, backend.TransportBackend> registry = new HashMap<>();
    public final Guard guard = new Guard();
    public final List<h6.b_2> persisted = new ArrayList<>();

    public static final class Guard {
        public synchronized Object runExclusive(i6.b_2 section) {
            return section.e();
        }
    }
}
