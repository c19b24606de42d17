// Flutter's MethodChannel.Result under the name MethodCallRouter uses; it passes these on as MainActivity's channel.ResultCallback and the recognition tasks' common and shared ResultCallback.
package p8;

public interface ResultCallback extends channel.ResultCallback, common.ResultCallback, shared.ResultCallback {
}
