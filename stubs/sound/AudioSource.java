// CameraX's AudioSource under the name the decompiled files use; only library code that no job reaches uses it.
package sound;

import java.util.concurrent.Executor;

import recording.AudioCallback;

public class AudioSource {
    public int state = 1;
    public Executor callbackExecutor;
    public AudioCallback callback;
}
