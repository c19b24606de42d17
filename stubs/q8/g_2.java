// Flutter's EventChannel.EventSink under the name drm.SwitchingAdapter uses.
package q8;

import io.flutter.plugin.common.EventChannel;

public interface g_2 extends EventChannel.EventSink {
}
