/*
 * Callable wrapper around a CancellationToken receiver. Invoking it runs the token's
 * throwIfCancelled check and returns Unit, which lets the check be passed around as a CancelToken.
 */
package app.vision;

import functions.CancelToken;
import kotlin.Unit;
import runtime.AdaptedFunction;

public final class CancelCheckAction extends AdaptedFunction implements CancelToken {
    public final int variant;

    public CancelCheckAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int variant) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        // Both branches run the same check and return Unit, so every variant value behaves the
        // same.
        switch (this.variant) {
            case 0:
                ((CancellationToken) this.receiver).throwIfCancelled();
                return Unit.INSTANCE;
            default:
                ((CancellationToken) this.receiver).throwIfCancelled();
                return Unit.INSTANCE;
        }
    }
}
