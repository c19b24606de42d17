// CameraX's CameraInfo under the name the decompiled files use: the camera's id, its state and its zoom state.
package camera;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.c0_2;

public class ChannelEntry {
    /** CameraX's CameraInfoInternal: c = camera state, w and getLiveData = zoom state. */
    public static final class Internal {
        public final c0_2 cameraState = new c0_2(new util.CameraStateEvent(null));
        public final c0_2 zoom;

        public Internal(c0_2 zoom) {
            this.zoom = zoom;
        }

        public c0_2 c() {
            return cameraState;
        }

        public c0_2 w() {
            return zoom;
        }

        public LiveData getLiveData() {
            return zoom;
        }
    }

    public final String id;
    public final Internal internal;

    public ChannelEntry(String id, Internal internal) {
        this.id = id;
        this.internal = internal;
    }

    public String getId() {
        return id;
    }

    public c0_2 getState() {
        return internal.cameraState;
    }
}
