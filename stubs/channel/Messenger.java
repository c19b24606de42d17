// Flutter's BinaryMessenger under the name DelayedCameraPlatformView uses.
package channel;

import io.flutter.plugin.common.BinaryMessenger;

public interface Messenger extends BinaryMessenger {
}
