// Flutter's MethodChannel under the name LivePoseView uses (setHandler = setMethodCallHandler).
package channel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class ChannelBridge extends MethodChannel {
    public ChannelBridge(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    public void setHandler(MethodChannel.MethodCallHandler handler) {
        setMethodCallHandler(handler);
    }
}
