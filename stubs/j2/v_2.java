// media3's MediaItem.LiveConfiguration.Builder under the name the decompiled video_player code uses.
package j2;

public final class v_2 {
}
