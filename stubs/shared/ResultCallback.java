// Flutter's MethodChannel.Result under the name FrameDecodeTask and SegmentationTask use; they pass it on as a bridge.ResultCallback.
package shared;

public interface ResultCallback extends bridge.ResultCallback {
}
