// media3's MediaSource.Factory under the name the decompiled video_player code uses.
package g3;

public interface c0_2 extends render.Renderer {
}
