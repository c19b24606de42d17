// kotlinx's BufferedChannel under the name the decompiled DataStore code uses, without suspension: elements go into segment cells in send order; the senders word keeps the count in its low 60 bits and the close status above them.
package channels;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class MessageChannel {
    /**
     * The receive path has no suspension: a receive with no element waiting gets
     * ChannelResults.failed from tryReceive, where kotlinx's receive would suspend.
     */
    public static final AtomicLongFieldUpdater<MessageChannel> receiversUpdater = AtomicLongFieldUpdater.newUpdater(MessageChannel.class, "receivers");
    public static final AtomicLongFieldUpdater<MessageChannel> sendersUpdater = AtomicLongFieldUpdater.newUpdater(MessageChannel.class, "sendersAndCloseStatus");
    public static final AtomicReferenceFieldUpdater<MessageChannel, ReceiveSegment> receiveSegmentUpdater = AtomicReferenceFieldUpdater.newUpdater(MessageChannel.class, ReceiveSegment.class, "receiveSegment");

    private static final long COUNTER_MASK = 0xfffffffffffffffL;
    private static final Object TAKEN = new Object();

    private volatile long receivers;
    private volatile long sendersAndCloseStatus;
    private volatile ReceiveSegment receiveSegment = new ReceiveSegment(0, null);
    private volatile Throwable closeCause;

    public Object tryReceive() {
        while (true) {
            long index = receivers;
            long state = sendersAndCloseStatus;
            if (isClosed(state, true)) {
                return new ClosedResult(closeCause);
            }
            if (index >= (state & COUNTER_MASK)) {
                return ChannelResults.failed;
            }
            if (!receiversUpdater.compareAndSet(this, index, index + 1)) {
                continue;
            }
            ReceiveSegment segment = findSegmentReceive(index / ChannelSymbols.SEGMENT_SIZE, receiveSegment);
            if (segment == null) {
                continue;
            }
            Object element = updateCellReceive(segment, (int) (index % ChannelSymbols.SEGMENT_SIZE), index, null);
            if (element != ChannelSymbols.FAILED && element != ChannelSymbols.SUSPEND) {
                return element;
            }
        }
    }

    /**
     * Cancelling only sets status 3 here and keeps the buffered elements. kotlinx's cancel also
     * drops them. Because isClosed treats status 3 as closed for receive, tryReceive still reports
     * ClosedResult at once.
     */
    public synchronized void closeOrCancel(Throwable cause, boolean cancel) {
        long state = sendersAndCloseStatus;
        if ((state >>> 60) == 0) {
            closeCause = cause;
        }
        sendersAndCloseStatus = (state & COUNTER_MASK) | ((cancel ? 3L : 1L) << 60);
    }

    public boolean isClosed(long sendersState, boolean forReceive) {
        long status = sendersState >>> 60;
        if (status == 0) {
            return false;
        }
        return !forReceive || status == 3 || receivers >= (sendersState & COUNTER_MASK);
    }

    public Throwable getCloseCause() {
        return closeCause;
    }

    public synchronized ReceiveSegment findSegmentReceive(long id, ReceiveSegment start) {
        ReceiveSegment segment = findSegment(id, start);
        if (segment.id > receiveSegment.id) {
            receiveSegment = segment;
        }
        return segment.id == id ? segment : null;
    }

    private synchronized ReceiveSegment findSegment(long id, ReceiveSegment start) {
        ReceiveSegment segment = start;
        while (segment.id < id) {
            if (segment.next == null) {
                segment.next = new ReceiveSegment(segment.id + 1, segment);
            }
            segment = segment.next;
        }
        return segment;
    }

    /**
     * The waiter argument is ignored here. Nothing suspends, so an empty cell is just marked
     * TAKEN, where kotlinx would store the waiter in it.
     */
    public Object updateCellReceive(ReceiveSegment segment, int cell, long index, Object waiter) {
        Object element = segment.cells.getAndSet(cell, TAKEN);
        if (element != null && element != TAKEN) {
            return element;
        }
        return index >= sendersCount() ? ChannelSymbols.SUSPEND : ChannelSymbols.FAILED;
    }

    public void finishReceive(long index) {
    }

    public long sendersCount() {
        return sendersAndCloseStatus & COUNTER_MASK;
    }
}
