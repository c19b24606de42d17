// CameraX's audio Api29Impl under the name the decompiled files use; hands on to AudioRecord; only library code that no job reaches uses it.
package media;

import android.media.AudioManager;
import android.media.AudioRecord;

import java.util.concurrent.Executor;

public final class AudioStreamCompat {
    private AudioStreamCompat() {
    }

    public static void registerRecordingCallback(AudioRecord audioRecord, Executor executor, AudioManager.AudioRecordingCallback callback) {
        audioRecord.registerAudioRecordingCallback(executor, callback);
    }

    public static void unregisterRecordingCallback(AudioRecord audioRecord, AudioManager.AudioRecordingCallback callback) {
        audioRecord.unregisterAudioRecordingCallback(callback);
    }
}
