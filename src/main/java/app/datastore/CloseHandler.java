/*
 * Runs when the store's message actor completes. It reports the cause to the closed callback,
 * closes the actor's message queue with that cause, then drains whatever is still queued, passing
 * each element and the cause to $serializerConstructor. The drain performs a non-suspending
 * receive directly over the queue's segment cells, claiming one receive index per attempt, and
 * stops as soon as an attempt yields nothing.
 */
package app.datastore;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

import app.quirk.CollectionFactory;

import channels.ChannelResults;
import channels.ChannelSymbols;
import channels.ClosedResult;
import channels.FailedResult;
import channels.MessageChannel;
import channels.ReceiveSegment;

import coroutines.Waiter;

import functions.Function1;

import kotlin.Unit;

import symbols.Symbol;

public final class CloseHandler implements Function1 {
    public final StoreCallback $closed;
    public final MessageActor $scope;
    public final StoreFunction $serializerConstructor;

    public CloseHandler(StoreCallback closed, MessageActor scope, StoreFunction serializerConstructor) {
        this.$closed = closed;
        this.$scope = scope;
        this.$serializerConstructor = serializerConstructor;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        // The callback runs before the queue is closed and gets the cause as given, null included.
        this.$closed.invoke(th);
        MessageChannel channel = (MessageChannel) this.$scope.messageQueue;
        channel.closeOrCancel(th, false);
        // Drain the closed queue, handing every message still in it to the undelivered-message handler.
        while (true) {
            AtomicLongFieldUpdater receivers = MessageChannel.receiversUpdater;
            long receiveIndex = receivers.get(channel);
            AtomicLongFieldUpdater senders = MessageChannel.sendersUpdater;
            long sendersState = senders.get(channel);
            Object element;
            receive: {
                if (channel.isClosed(sendersState, true)) {
                    Throwable cause = channel.getCloseCause();
                    element = new ClosedResult(cause);
                } else {
                    FailedResult failed = ChannelResults.failed;
                    // The mask clears the top four bits, so only the low 60 bits of the senders
                    // word are compared with the receive index; when nothing lies beyond that
                    // index, the attempt ends with the failed result.
                    if (receiveIndex < (sendersState & 0xfffffffffffffffL)) {
                        Symbol waiter = ChannelSymbols.INTERRUPTED_RCV;
                        ReceiveSegment segment = (ReceiveSegment) MessageChannel.receiveSegmentUpdater.get(channel);
                        while (true) {
                            if (channel.isClosed(senders.get(channel), true)) {
                                Throwable cause = channel.getCloseCause();
                                element = new ClosedResult(cause);
                                break receive;
                            }
                            // Each attempt claims a fresh receive index, so a skipped or failed
                            // cell is never retried with the same index.
                            long index = receivers.getAndIncrement(channel);
                            long segmentSize = ChannelSymbols.SEGMENT_SIZE;
                            // The index splits into a segment id and a cell offset; with a segment
                            // size of 32, for example, index 70 maps to segment 2, cell 6.
                            long segmentId = index / segmentSize;
                            int cell = (int) (index % segmentSize);
                            if (segment.id != segmentId) {
                                // When the cached segment does not hold this index it is looked
                                // up; a null lookup abandons this index and claims the next one.
                                ReceiveSegment found = channel.findSegmentReceive(segmentId, segment);
                                if (found == null) {
                                    continue;
                                }
                                segment = found;
                            }
                            element = channel.updateCellReceive(segment, cell, index, waiter);
                            // SUSPEND means the cell had nothing to take, so the cell is finished
                            // and cleaned and the attempt ends with the failed result, which stops
                            // the drain.
                            if (element == ChannelSymbols.SUSPEND) {
                                Waiter suspended;
                                if (waiter instanceof Waiter) {
                                    suspended = (Waiter) waiter;
                                } else {
                                    suspended = null;
                                }
                                if (suspended != null) {
                                    suspended.invokeOnCancellation(segment, cell);
                                }
                                channel.finishReceive(index);
                                segment.onSlotCleaned();
                                break;
                            }
                            // A failed cell is skipped; the previous segment link is cleaned only
                            // while the index is still below the send count.
                            if (element == ChannelSymbols.FAILED) {
                                if (index < channel.sendersCount()) {
                                    segment.cleanPrev();
                                }
                                continue;
                            }
                            // Any other value is a real element and is returned after cleaning the
                            // previous link; SUSPEND_NO_WAITER is rejected as an illegal state.
                            if (element != ChannelSymbols.SUSPEND_NO_WAITER) {
                                segment.cleanPrev();
                                break receive;
                            }
                            CollectionFactory.throwIllegalState("unexpected");
                            element = null;
                            break receive;
                        }
                    }
                    element = failed;
                }
            }
            // A failed result becomes null, so an empty or exhausted queue ends the handler with
            // Unit; any other element is passed on with the close cause and the loop tries again.
            if (element instanceof FailedResult) {
                element = null;
            }
            if (element == null) {
                return Unit.INSTANCE;
            }
            this.$serializerConstructor.invoke(element, th);
        }
    }
}
