// androidx.core's ContextCompat (checkSelfPermission, getMainExecutor) and ActivityCompat.requestPermissions under the name the decompiled files use; hands on to androidx.core.
package compat;

import android.app.Activity;
import android.content.Context;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.concurrent.Executor;

/**
 * Forwards each call unchanged to androidx.core; mainExecutor is a second name for
 * getMainExecutor.
 */
public class ThreadChecker {
    protected ThreadChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static Executor getMainExecutor(Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    public static Executor mainExecutor(Context context) {
        return getMainExecutor(context);
    }
}
