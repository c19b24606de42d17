// media3's MediaItem.LiveConfiguration under the name the decompiled video_player code uses, built from its builder.
package j2;

public final class w_2 {
    public w_2(v_2 builder) {
    }
}
