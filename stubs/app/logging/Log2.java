// CameraX's Logger under the name the decompiled files use; hands on to android.util.Log.
package app.logging;

import android.util.Log;

public final class Log2 {
    private Log2() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
