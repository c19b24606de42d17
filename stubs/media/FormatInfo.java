// media3's MediaItem as the decompiled video_player code's abstract asset names it; j2.a0_2 is the item itself.
package media;

public class FormatInfo {
}
