// Flutter's MethodChannel.MethodCallHandler under the name LivePoseView (replying through BridgeListener) and PoseVideoHandler (through MethodResult) use; the engine's reply is both.
package channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodCallHandler extends MethodChannel.MethodCallHandler {
    @Override
    default void onMethodCall(MethodCall call, MethodChannel.Result result) {
        onMethodCall(call, (BridgeListener) result);
    }

    default void onMethodCall(MethodCall call, BridgeListener result) {
        onMethodCall(call, (MethodResult) result);
    }

    default void onMethodCall(MethodCall call, MethodResult result) {
        result.notImplemented();
    }
}
