// media3's MimeTypes under the name the decompiled extractors use: n normalizes a MIME type.
package j2;

import java.util.Locale;

public final class g0_2 {
    private g0_2() {
    }

    public static String n(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }
}
