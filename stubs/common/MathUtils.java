// R8-merged static helpers under the name the decompiled files use: awaitResult = guava Futures.getDone, getFuture = CallbackToFutureAdapter.getFuture (the resolver is kept as the tag, not run), checkState = guava Preconditions.checkState; only library code that no job reaches uses it.
package common;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import concurrent.CompleterBackedFuture;
import concurrent.CompleterFuture;

public final class MathUtils {
    private MathUtils() {
    }

    public static Object awaitResult(Future future) throws ExecutionException {
        return Futures.getDone(future);
    }

    public static CompleterBackedFuture getFuture(CallbackToFutureAdapter.Resolver<?> resolver) {
        CompleterFuture completer = new CompleterFuture();
        CompleterBackedFuture future = new CompleterBackedFuture(completer);
        completer.future = future;
        completer.tag = resolver;
        return future;
    }

    public static void checkState(String message, boolean condition) {
        Preconditions.checkState(condition, message);
    }
}
