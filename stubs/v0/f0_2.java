// CameraX's Recording under the name the decompiled files use.
package v0;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public class f0_2 extends video.ActiveRecording {
    public f0_2(video.RecorderSession recorder, video.Recording output, Executor executor, Consumer<VideoRecordEvent> listener) {
        super(recorder, output, executor, listener);
    }
}
