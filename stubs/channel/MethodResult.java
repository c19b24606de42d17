// Flutter's MethodChannel.Result under the name PoseVideoHandler and DelayedCameraPlatformView use.
package channel;

import io.flutter.plugin.common.MethodChannel;

public interface MethodResult extends MethodChannel.Result {
}
