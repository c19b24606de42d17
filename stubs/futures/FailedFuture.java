// CameraX's ImmediateFuture.ImmediateFailedFuture under the name the decompiled files use; only library code that no job reaches uses it.
package futures;

public class FailedFuture extends i0.l_2 {
    public FailedFuture(int kind, Throwable cause) {
        super(kind, cause);
    }
}
