// media3's DefaultTrackSelector.Parameters under the name the decompiled video_player code uses: the disabled track types and the added selection values.
package state;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SessionState {
    public final Set<Integer> entries;
    public final List<media.Listener> listeners;

    public SessionState(StateBuilder builder) {
        this.entries = new HashSet<>(builder.entries);
        this.listeners = new ArrayList<>(builder.listeners);
    }
}
