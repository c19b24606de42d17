// Stand-in for Flutter's MethodChannel (no Flutter engine here): a call travels over the BinaryMessenger as a
// MethodCall and its reply as an envelope, {result} for success, {code, message, details} for an error and
// null for notImplemented. The reply handed to a handler answers under every name the decompiled files give
// MethodChannel.Result.
package io.flutter.plugin.common;

public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            IncomingResult result = new IncomingResult(reply);
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (Exception e) {
                result.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
            }
        });
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> deliver(reply, callback));
    }

    public static void deliver(Object envelope, Result callback) {
        if (envelope == null) {
            callback.notImplemented();
            return;
        }
        Object[] values = (Object[]) envelope;
        if (values.length == 1) {
            callback.success(values[0]);
        } else {
            callback.error((String) values[0], (String) values[1], values[2]);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result) throws Exception;
    }

    public interface Result extends support.ResultCallback {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    static final class IncomingResult implements p8.ResultCallback, q8.Result, channel.BridgeListener, channel.MethodResult,
            plugin.ResultCallback, results.ResultCallback, methodcall.ResultCallback {
        private final BinaryMessenger.BinaryReply reply;

        IncomingResult(BinaryMessenger.BinaryReply reply) {
            this.reply = reply;
        }

        @Override
        public void success(Object result) {
            reply.reply(new Object[]{result});
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            reply.reply(new Object[]{errorCode, errorMessage, errorDetails});
        }

        @Override
        public void notImplemented() {
            reply.reply(null);
        }
    }
}
