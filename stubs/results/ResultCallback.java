// Flutter's MethodChannel.Result under the name LivePoseView uses; it passes it on as a bridge.ResultCallback.
package results;

public interface ResultCallback extends bridge.ResultCallback {
}
