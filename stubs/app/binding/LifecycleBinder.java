// Plain stand-in for a library's lifecycle-bound registration that only dead library code (DispatchTask case 16)
// reaches: lifecycle adds observers (a = addObserver) to the Lifecycle it wraps; what bind does per event is not
// in the commit, so it does nothing.
package app.binding;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.s_2;

public final class LifecycleBinder {
    public final Registry lifecycle;

    public LifecycleBinder(Lifecycle lifecycle) {
        this.lifecycle = new Registry(lifecycle);
    }

    public static void bind(ObserverPair pair, LifecycleBinder binder, LifecycleOwner owner, Lifecycle.Event event) {
    }

    public static final class Registry {
        private final Lifecycle lifecycle;

        Registry(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        public void a(s_2 observer) {
            lifecycle.addObserver(observer);
        }
    }
}
