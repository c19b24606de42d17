// Flutter's MethodChannel.Result under the name AsyncYoloDetectTask and DelayedCameraPlatformView use.
package common;

import io.flutter.plugin.common.MethodChannel;

public interface ResultCallback extends MethodChannel.Result {
}
