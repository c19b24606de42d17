// A CameraX AudioStream wrapper under the name the decompiled files use; only library code that no job reaches uses it.
package sound;

public class AudioStream {
    public AudioStreamState streamState;
}
