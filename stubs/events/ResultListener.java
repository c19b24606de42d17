// kotlin.jvm.functions.Function2 ((Uri?, Throwable?) -> Unit) under the name the decompiled files use; onResult(uri, error) is invoke(uri, error).
package events;

import android.net.Uri;

public interface ResultListener extends functions.Function2 {
    default void onResult(Uri uri, Throwable error) {
        invoke(uri, error);
    }
}
