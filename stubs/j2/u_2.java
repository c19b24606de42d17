// media3's MediaItem.ClippingProperties under the name the decompiled video_player code uses, built from its builder.
package j2;

public class u_2 {
    public final long startPositionMs;

    public u_2(s_2 builder) {
        this.startPositionMs = builder.a;
    }
}
