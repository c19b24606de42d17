// CameraX's ImmediateFuture.ImmediateFailedFuture under the name the decompiled files use (kind 1 = failed with the cause); hands on to guava; only library code that no job reaches uses it.
package i0;

import com.google.common.util.concurrent.AbstractFuture;

public class l_2 extends AbstractFuture<Object> implements x6.c_2 {
    public final int kind;

    public l_2(int kind, Throwable cause) {
        this.kind = kind;
        setException(cause);
    }
}
