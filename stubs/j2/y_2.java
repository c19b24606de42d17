// media3's MediaItem.RequestMetadata under the name the decompiled video_player code uses; a is EMPTY.
package j2;

public final class y_2 {
    public static final y_2 a = new y_2();
}
