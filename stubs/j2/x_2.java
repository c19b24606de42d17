// media3's MediaItem.LocalConfiguration under the name the decompiled video_player code uses.
package j2;

import android.net.Uri;

import java.util.List;

/**
 * Unlike media3's LocalConfiguration, this has no ads configuration, custom cache key or tag, and
 * equals is identity rather than a field comparison.
 */
public final class x_2 {
    public final Uri uri;
    public final String mimeType;
    public final Object drmConfiguration;
    public final List streamKeys;
    public final Object subtitleConfigurations;
    public final long imageDurationMs;

    public x_2(Uri uri, String mimeType, Object drmConfiguration, List streamKeys, Object subtitleConfigurations, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drmConfiguration = drmConfiguration;
        this.streamKeys = streamKeys;
        this.subtitleConfigurations = subtitleConfigurations;
        this.imageDurationMs = imageDurationMs;
    }
}
