// Flutter's MethodChannel under the name DelayedCameraPlatformView uses: setHandler routes calls to an EventStreamHandler's onMethodCall(q8.m_2, MethodResult), a = invokeMethod.
package channel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class EventSink extends MethodChannel {
    public EventSink(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public void setHandler(EventStreamHandler handler) {
        setMethodCallHandler(handler == null ? null : (call, result) -> handler.onMethodCall(new q8.m_2(call), (MethodResult) result));
    }

    public void a(String method, Object arguments, MethodChannel.Result callback) {
        invokeMethod(method, arguments, callback);
    }
}
