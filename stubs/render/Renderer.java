// media3's MediaSource.Factory as the decompiled video_player asset names it; g3.c0_2 is the factory type itself.
package render;

public interface Renderer {
}
