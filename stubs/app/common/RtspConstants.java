// media3 RTSP constants under the name the decompiled RTSP code uses: the line break, and the Range header value that starts at a position in milliseconds.
package app.common;

import java.util.Locale;

public final class RtspConstants {
    public static final String lineBreak = "\r\n";

    private RtspConstants() {
    }

    public static String formatRange(long startMs) {
        return String.format(Locale.US, "npt=%.3f-", startMs / 1000.0);
    }
}
