// Flutter's MethodChannel.Result under the name MainActivity.startRecognition uses.
package platform;

import io.flutter.plugin.common.MethodChannel;

public interface BridgeListener extends MethodChannel.Result {
}
