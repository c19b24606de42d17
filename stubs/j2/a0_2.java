// media3's MediaItem under the name the decompiled video_player code uses.
package j2;

public final class a0_2 extends media.FormatInfo {
    public final String mediaId;
    public final u_2 clippingConfiguration;
    public final x_2 localConfiguration;
    public final w_2 liveConfiguration;
    public final d0_2 mediaMetadata;
    public final y_2 requestMetadata;

    /**
     * Public here; media3 keeps it private and builds items with MediaItem.Builder.
     */
    public a0_2(String mediaId, u_2 clippingConfiguration, x_2 localConfiguration, w_2 liveConfiguration, d0_2 mediaMetadata, y_2 requestMetadata) {
        this.mediaId = mediaId;
        this.clippingConfiguration = clippingConfiguration;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.requestMetadata = requestMetadata;
    }
}
