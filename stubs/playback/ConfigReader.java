// media3's Player as the decompiled video_player seek path uses it: seekTo, the playback position, flush and setState under the names those files use.
package playback;

public interface ConfigReader extends j2.n0_2 {
    void seekTo(long positionMs, long playbackTime);

    long getPlaybackTime();

    void flush();

    void setState(int state, boolean flag);
}
