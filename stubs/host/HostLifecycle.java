// Stand-in for the LifecycleRegistry that FlutterActivity keeps (lifecycle-common has none): c is the current state, as the decompiled callers read it; observers follow it one event at a time.
package host;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HostLifecycle extends Lifecycle {
    public Lifecycle.State c = Lifecycle.State.INITIALIZED;
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();

    public HostLifecycle(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
        c = event.getTargetState();
        // Brings each observer all the way to the new state in insertion order, even when moving
        // down; the library's registry moves down newest observer first and checks that it runs on
        // the main thread.
        for (ObserverWithState observer : new ArrayList<>(observers.values())) {
            observer.sync();
        }
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        ObserverWithState added = new ObserverWithState(observer, c == Lifecycle.State.DESTROYED ? c : Lifecycle.State.INITIALIZED);
        if (observers.putIfAbsent(observer, added) == null) {
            added.sync();
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return c;
    }

    final class ObserverWithState {
        final LifecycleObserver key;
        final LifecycleEventObserver observer;
        Lifecycle.State state;

        ObserverWithState(LifecycleObserver key, Lifecycle.State state) {
            this.key = key;
            this.observer = Lifecycling.lifecycleEventObserver(key);
            this.state = state;
        }

        void sync() {
            while (state != c && observers.get(key) == this) {
                Lifecycle.Event event = state.compareTo(c) < 0 ? Lifecycle.Event.upFrom(state) : Lifecycle.Event.downFrom(state);
                state = event.getTargetState();
                observer.onStateChanged(owner, event);
            }
        }
    }
}
