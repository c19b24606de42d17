// R8-merged static helpers under the name the decompiled files use: f = ContextCompat.checkSelfPermission, A =
// ActivityCompat.requestPermissions, n = ContextCompat.getMainExecutor, l = a direct executor, C = kotlin roundToInt;
// hands on to androidx.core, guava and kotlin-stdlib.
package g0;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class o {
    private o() {
    }

    public static int f(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void A(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static Executor n(Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    public static Executor l() {
        return MoreExecutors.directExecutor();
    }

    public static int C(float value) {
        return kotlin.math.MathKt.roundToInt(value);
    }
}
