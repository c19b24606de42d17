// Flutter's MethodChannel.Result under the name LivePoseView and DispatchRunnable use (send = success).
package channel;

import io.flutter.plugin.common.MethodChannel;

public interface BridgeListener extends MethodChannel.Result {
    default void send(Object result) {
        success(result);
    }
}
