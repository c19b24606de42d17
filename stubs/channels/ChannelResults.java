// kotlinx's ChannelResult.failed marker under the name the decompiled DataStore code uses.
package channels;

public final class ChannelResults {
    public static final FailedResult failed = new FailedResult();

    private ChannelResults() {
    }
}
