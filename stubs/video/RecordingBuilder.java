// CameraX's PendingRecording under the name the decompiled files use: start begins the recording on the recorder.
package video;

import android.content.Context;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public class RecordingBuilder {
    public final RecorderSession recorder;
    public final Recording output;

    public RecordingBuilder(Context context, RecorderSession recorder, Recording output) {
        this.recorder = recorder;
        this.output = output;
    }

    public v0.f0_2 start(Executor executor, Consumer<VideoRecordEvent> listener) {
        return recorder.start(output, executor, listener);
    }
}
