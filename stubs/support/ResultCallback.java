// Flutter's MethodChannel.Result under the name PendingCapture and PhotoCaptureTask use; TargetCameraView hands its MethodChannel.Result to them, so MethodChannel.Result extends this name.
package support;

public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
