// media3's MediaItem.DrmConfiguration.Builder under the name the decompiled video_player code uses.
package j2;

public final class a1_2 {
}
