// Flutter's EventChannel.StreamHandler under the name drm.SwitchingAdapter uses (j = onListen).
package q8;

import io.flutter.plugin.common.EventChannel;

public interface h_2 extends EventChannel.StreamHandler {
    void j(g_2 events);

    void onCancel();

    @Override
    default void onListen(Object arguments, EventChannel.EventSink events) {
        j((g_2) events);
    }

    @Override
    default void onCancel(Object arguments) {
        onCancel();
    }
}
