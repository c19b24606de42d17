// CameraX's Futures under the name the decompiled files use (e = immediateFuture, f = nonCancellationPropagating); hands on to guava; only library code that no job reaches uses it.
package i0;

import com.google.common.util.concurrent.Futures;

public final class j_2 {
    private j_2() {
    }

    public static x6.c_2 e(Object value) {
        return d_2.of(value);
    }

    public static x6.c_2 f(x6.c_2 future) {
        return d_2.from(Futures.nonCancellationPropagating(future));
    }
}
