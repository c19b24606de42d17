// Flutter's MethodChannel.Result under the name PoseVideoHandler uses; it passes it on as a shared.ResultCallback.
package plugin;

public interface ResultCallback extends shared.ResultCallback {
}
