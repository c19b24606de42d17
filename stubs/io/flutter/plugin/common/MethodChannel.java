// Stand-in for Flutter's MethodChannel (no Flutter engine here): a MethodCall goes over the messenger and its reply comes back as an envelope ({result}, {code, message, details}, null for notImplemented); the reply answers under every name the decompiled files give Result.
package io.flutter.plugin.common;

/**
 * Passes method calls as plain objects rather than encoded bytes: invokeMethod sends a MethodCall,
 * and deliver unpacks the reply array (one element for success, three for an error, null for
 * notImplemented), which IncomingResult builds for each incoming call.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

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
