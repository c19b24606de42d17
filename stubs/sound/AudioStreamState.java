// CameraX's AudioStreamImpl under the name the decompiled files use; only library code that no job reaches uses it.
package sound;

import android.media.AudioRecord;

import java.util.concurrent.atomic.AtomicBoolean;

import executor.AudioCallbackHolder;
import video.AudioConfig;

public class AudioStreamState {
    public final AtomicBoolean started = new AtomicBoolean();
    public AudioConfig audioCallback;
    public AudioCallbackHolder callbackExecutor;
    public AudioRecordingCallback recordingCallback;
    public AudioRecord audioRecord;

    public void checkNotReleased() {
    }
}
