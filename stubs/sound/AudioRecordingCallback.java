// CameraX's AudioStreamImpl.AudioRecordingApi29Callback under the name the decompiled files use; only library code that no job reaches uses it.
package sound;

import android.media.AudioManager;

public class AudioRecordingCallback extends AudioManager.AudioRecordingCallback {
    public final AudioStreamState stream;

    public AudioRecordingCallback(AudioStreamState stream) {
        this.stream = stream;
    }
}
