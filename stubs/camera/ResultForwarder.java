// A CameraX FutureCallback forwarder under the name the decompiled files use; only library code that no job reaches uses it.
package camera;

import java.util.List;

public class ResultForwarder {
    public interface Callback {
        void onError(Throwable error);

        void onResult(List results);
    }

    public Callback callback;
}
