// media3's MediaCodecInfo under the name the decompiled codec code uses: b is the MIME type; c and d check a format against it.
package z2;

import android.content.Context;

public class p_2 {
    public final String b;

    public p_2(String mimeType) {
        this.b = mimeType;
    }

    public boolean c(Context context, j2.q_2 format, boolean checkPerformance) {
        return format.n == null || b.equals(format.n) || b.equals(w_2.c(format));
    }

    public boolean d(j2.q_2 format) {
        return format.n != null;
    }
}
