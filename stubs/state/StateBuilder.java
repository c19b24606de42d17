// media3's DefaultTrackSelector.Parameters.Builder under the name the decompiled video_player code uses: entries are the disabled track types.
package state;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StateBuilder {
    public final Set<Integer> entries;
    final List<media.Listener> listeners;

    public StateBuilder(SessionState state) {
        this.entries = new HashSet<>(state.entries);
        this.listeners = new ArrayList<>(state.listeners);
    }

    public StateBuilder addListener(media.Listener listener) {
        listeners.add(listener);
        return this;
    }
}
