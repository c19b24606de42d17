// media3's ExoPlayer as the decompiled video_player code holds it.
package playback;

public interface Controller extends j2.n0_2 {
}
