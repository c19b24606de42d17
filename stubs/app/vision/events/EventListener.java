// Flutter's EventChannel.EventSink under the name FrameDecodeTask uses (onEvent = success).
package app.vision.events;

import io.flutter.plugin.common.EventChannel;

public interface EventListener extends EventChannel.EventSink {
    default void onEvent(Object event) {
        success(event);
    }
}
