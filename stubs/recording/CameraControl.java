// CameraX's Camera2CameraControlImpl under the name the decompiled files use; only library code that no job reaches uses it.
package recording;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;

import preview.ListenerSet;

public class CameraControl {
    public interface CaptureResultListener {
    }

    public static class ZoomControl {
        public static class ZoomImpl {
            public Rect getCropSensorRegion() {
                return new Rect();
            }
        }

        public final ZoomImpl zoomImpl = new ZoomImpl();
    }

    public static class Characteristics {
        public Object get(CameraCharacteristics.Key key) {
            // Gives null for every key in this stub, unlike CameraX, which returns the camera's
            // own value for the key.
            return null;
        }
    }

    public final ListenerSet captureCallbacks = new ListenerSet();
    public final ZoomControl zoomControl = new ZoomControl();
    public final Characteristics characteristics = new Characteristics();

    public void addListener(CaptureResultListener listener) {
    }

    public void removeListener(CaptureResultListener listener) {
    }

    public long updateSessionConfig() {
        return 0;
    }

    public int getSupportedAfMode(int preferredMode) {
        return 0;
    }
}
