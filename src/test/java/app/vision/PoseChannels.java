package app.vision;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.util.List;
import java.util.Map;

/** Calls and events on the pose channels as the Dart side sees them; step runs the app a little. */
final class PoseChannels {
    private PoseChannels() {
    }

    /** Sends a call and steps until it is answered: [result] or [code, message]. */
    static Object[] call(DartExecutor dart, String channel, String method, Map<String, Object> arguments, Runnable step) {
        Object[][] reply = new Object[1][];
        new MethodChannel(dart, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = new Object[]{result};
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = new Object[]{errorCode, errorMessage};
            }

            @Override
            public void notImplemented() {
                reply[0] = new Object[0];
            }
        });
        for (int i = 0; i < 1000 && reply[0] == null; i++) {
            step.run();
        }
        return reply[0];
    }

    /** Steps until an event of the type (and, if given, with the value under key) has arrived. */
    static Map await(List<Map> events, String type, String key, Object value, Runnable step) {
        for (int i = 0; i < 1000; i++) {
            for (Map event : events) {
                if (type.equals(event.get("type")) && (key == null || value.equals(event.get(key)))) {
                    return event;
                }
            }
            step.run();
        }
        throw new AssertionError("no " + type + " event in " + events);
    }
}
