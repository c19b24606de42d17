// CameraX's CameraInternal under the name the decompiled files use (its camera state is the observer registry); only library code that no job reaches uses it.
package app.camera;

import androidx.lifecycle.c0_2;

public interface ObserverHost {
    interface Owner {
        c0_2 getObserverRegistry();
    }

    Owner getLifecycleOwner();
}
