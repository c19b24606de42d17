// kotlinx's ChannelResult.Closed under the name the decompiled DataStore code uses: a failed result with the close cause.
package channels;

public final class ClosedResult extends FailedResult {
    public final Throwable cause;

    public ClosedResult(Throwable cause) {
        this.cause = cause;
    }
}
