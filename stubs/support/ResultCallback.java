// Flutter's MethodChannel.Result under the name PendingCapture and PhotoCaptureTask use. TargetCameraView hands
// its MethodChannel.Result to them, so this name is the one MethodChannel.Result extends.
package support;

public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
