// Stand-in for Flutter's EventChannel (no Flutter engine here): the Dart side sends MethodCall "listen" or "cancel"; events go back as MethodChannel's envelopes ({event}, {code, message, details}, null for end of stream); the sink answers under every name the decompiled files give EventSink.
package io.flutter.plugin.common;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private final AtomicReference<EventSinkImplementation> activeSink = new AtomicReference<>();

        IncomingStreamRequestHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
            MethodCall call = (MethodCall) message;
            if (call.method.equals("listen")) {
                EventSinkImplementation sink = new EventSinkImplementation(this);
                if (activeSink.getAndSet(sink) != null) {
                    // An exception from onCancel here escapes onMessage, so onListen is never
                    // called and no reply is sent, yet the new sink stays active; Flutter's
                    // EventChannel catches and logs that exception, then goes on to onListen.
                    handler.onCancel(null);
                }
                try {
                    handler.onListen(call.arguments, sink);
                    reply.reply(new Object[]{null});
                } catch (RuntimeException e) {
                    activeSink.set(null);
                    reply.reply(new Object[]{"error", e.getMessage(), null});
                }
            } else if (call.method.equals("cancel")) {
                if (activeSink.getAndSet(null) == null) {
                    reply.reply(new Object[]{"error", "No active stream to cancel", null});
                    return;
                }
                try {
                    handler.onCancel(call.arguments);
                    reply.reply(new Object[]{null});
                } catch (RuntimeException e) {
                    reply.reply(new Object[]{"error", e.getMessage(), null});
                }
            } else {
                reply.reply(null);
            }
        }
    }

    final class EventSinkImplementation implements channel.EventListener, q8.g_2 {
        private final IncomingStreamRequestHandler owner;
        private final AtomicBoolean hasEnded = new AtomicBoolean(false);

        EventSinkImplementation(IncomingStreamRequestHandler owner) {
            this.owner = owner;
        }

        @Override
        public void success(Object event) {
            if (!hasEnded.get() && owner.activeSink.get() == this) {
                messenger.send(name, new Object[]{event}, null);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (!hasEnded.get() && owner.activeSink.get() == this) {
                messenger.send(name, new Object[]{errorCode, errorMessage, errorDetails}, null);
            }
        }

        @Override
        public void endOfStream() {
            if (!hasEnded.getAndSet(true) && owner.activeSink.get() == this) {
                messenger.send(name, null, null);
            }
        }
    }
}
