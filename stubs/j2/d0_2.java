// media3's MediaMetadata under the name the decompiled video_player code uses; B is EMPTY.
package j2;

public final class d0_2 {
    public static final d0_2 B = new d0_2();
}
