// Stand-in for Flutter's DartExecutor (no Dart VM here): one end of a messenger pair, peer being the Dart side's end that the start command plays; a message goes at once, on the sending thread, to the handler for its channel on the other end, and with none the reply is null (a missing plugin).
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements messaging.Messenger {
    public final DartExecutor peer;
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    public DartExecutor() {
        this.peer = new DartExecutor(this);
    }

    private DartExecutor(DartExecutor peer) {
        this.peer = peer;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = peer.handlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, callback != null ? callback : reply -> { });
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
