// media3's DefaultAudioSink listener told when an AudioTrack has been released, under the name the decompiled code uses.
package audio;

public interface ReleaseListener {
    void onReleased();
}
