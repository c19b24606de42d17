// Flutter's MethodChannel.Result under the name the recognition and zoom tasks use (onError = error).
package bridge;

import io.flutter.plugin.common.MethodChannel;

public interface ResultCallback extends MethodChannel.Result {
    default void onError(String errorCode, String errorMessage, String errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }
}
