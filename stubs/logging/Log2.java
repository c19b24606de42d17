// CameraX's Logger under the name the decompiled files use (note = info, warn = warning); hands on to android.util.Log. report throws (an R8 throw helper).
package logging;

import android.util.Log;

public final class Log2 {
    private Log2() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void note(String tag, String message) {
        Log.i(tag, message);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
