// Flutter's MethodChannel.MethodCallHandler under the name MethodCallRouter uses (its reply is a q8.Result).
package q8;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodCallHandler extends MethodChannel.MethodCallHandler {
    void onMethodCall(MethodCall call, Result result) throws Exception;

    @Override
    default void onMethodCall(MethodCall call, MethodChannel.Result result) throws Exception {
        onMethodCall(call, (Result) result);
    }
}
