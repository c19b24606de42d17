// kotlinx's ChannelSegment under the name the decompiled DataStore code uses: SEGMENT_SIZE cells of a channel, linked in order.
package channels;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ReceiveSegment {
    public final long id;
    final AtomicReferenceArray<Object> cells = new AtomicReferenceArray<>((int) ChannelSymbols.SEGMENT_SIZE);
    final AtomicInteger cleanedSlots = new AtomicInteger();
    volatile ReceiveSegment next;
    volatile ReceiveSegment prev;

    public ReceiveSegment(long id, ReceiveSegment prev) {
        this.id = id;
        this.prev = prev;
    }

    public void onSlotCleaned() {
        cleanedSlots.incrementAndGet();
    }

    public void cleanPrev() {
        prev = null;
    }
}
