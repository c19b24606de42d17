// CameraX's Logger under the name the decompiled files use (h = debug, O = warn); hands on to android.util.Log.
package t6;

import android.util.Log;

public final class c_2 {
    private c_2() {
    }

    public static void h(String tag, String message) {
        Log.d(tag, message);
    }

    public static void O(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
