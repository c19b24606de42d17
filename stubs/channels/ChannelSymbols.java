// kotlinx's BufferedChannel symbols and segment size under the name the decompiled DataStore code uses.
package channels;

import symbols.Symbol;

public final class ChannelSymbols {
    public static final Symbol INTERRUPTED_RCV = new Symbol("INTERRUPTED_RCV");
    public static final Symbol SUSPEND = new Symbol("SUSPEND");
    public static final Symbol FAILED = new Symbol("FAILED");
    public static final Symbol SUSPEND_NO_WAITER = new Symbol("SUSPEND_NO_WAITER");
    public static final long SEGMENT_SIZE = 32;

    private ChannelSymbols() {
    }
}
