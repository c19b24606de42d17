// Flutter's EventChannel.StreamHandler under the name PoseVideoHandler uses (onListen(EventListener), onCancel()); DelayedCameraPlatformView implements it only for onMethodCall(q8.m_2, MethodResult), which EventSink.setHandler calls.
package channel;

import io.flutter.plugin.common.EventChannel;

public interface EventStreamHandler extends EventChannel.StreamHandler {
    default void onListen(EventListener events) {
    }

    default void onCancel() {
    }

    default void onMethodCall(q8.m_2 call, MethodResult result) {
        result.notImplemented();
    }

    @Override
    default void onListen(Object arguments, EventChannel.EventSink events) {
        onListen((EventListener) events);
    }

    @Override
    default void onCancel(Object arguments) {
        onCancel();
    }
}
