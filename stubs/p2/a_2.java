// media3's decoder CryptoInfo under the name the decompiled codec code uses: i is the framework's crypto info.
package p2;

import android.media.MediaCodec;

public final class a_2 {
    public final MediaCodec.CryptoInfo i = new MediaCodec.CryptoInfo();
}
