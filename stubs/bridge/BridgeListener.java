// Flutter's MethodChannel.Result under the name AsyncYoloFastTask uses.
package bridge;

import io.flutter.plugin.common.MethodChannel;

public interface BridgeListener extends MethodChannel.Result {
}
