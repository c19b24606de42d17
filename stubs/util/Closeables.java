// Static library helpers the decompiled code merges into one class: Pigeon's wrap, kotlin's closeFinally and listOf (handed on to kotlin-stdlib), CameraX's ProcessCameraProvider.getInstance (handed on to the camera stand-in).
package util;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that build one-element lists, close a resource while keeping an earlier failure,
 * or request the camera provider.
 */
public final class Closeables {
    private Closeables() {
    }

    public static List wrap(Object value) {
        ArrayList list = new ArrayList(1);
        list.add(value);
        return list;
    }

    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            if (cause == null) {
                throw Closeables.<RuntimeException>sneakyThrow(closeFailure);
            }
            cause.addSuppressed(closeFailure);
        }
    }

    public static List singletonList(Object element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    public static List listOf(Object element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    public static List describe(String element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }

    public static concurrent.PendingFuture requestProvider(Context context) {
        return u0.g_2.getInstance(context);
    }

    public static async.ListenableTask getCameraProvider(Context context) {
        return u0.g_2.getInstance(context);
    }

    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
