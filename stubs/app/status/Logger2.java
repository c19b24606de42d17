// media3 RTSP's unknown-status branch under the name the decompiled RTSP code uses: logs it.
package app.status;

import android.util.Log;

public final class Logger2 {
    private Logger2() {
    }

    public static void logUnknownStatus() {
        Log.w("RtspMessageUtil", "Unknown RTSP status code");
    }
}
