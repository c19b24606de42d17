/*
 * Adapts camera callbacks for the video capture activity. With kind 0, the argument is treated as
 * a camera state event, and any error it carries is logged with its code and reported. With any
 * other kind, the argument is treated as a stream state, and a first-frame step is logged when
 * streaming is reported. Both paths return Unit.INSTANCE.
 */
package app.vision;

import com.welbedor.app.ActionVideoCaptureActivity;

import callbacks.Callback;
import cameraview.StreamState;
import kotlin.Unit;
import util.CameraError;
import util.CameraStateEvent;

public final class CameraStateHandler implements Callback {
    public final int kind;
    public final ActionVideoCaptureActivity activity;

    public CameraStateHandler(ActionVideoCaptureActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object handle(Object arg) {
        int flag = this.kind;
        ActionVideoCaptureActivity activity = this.activity;
        switch (flag) {
            case 0:
                CameraStateEvent event = (CameraStateEvent) arg;
                int stateIndex = ActionVideoCaptureActivity.MAX_INDEX;
                CameraError error = event.error;
                // Events without an error are ignored, and so is every event once the activity can
                // no longer continue.
                if (error == null) break;
                if (!activity.canContinue()) break;
                activity.logStep("camera_state_" + error.code);
                activity.reportError("相机暂时不可用，请返回后重试", error.cause);
                break;
            default:
                StreamState state = (StreamState) arg;
                int streamIndex = ActionVideoCaptureActivity.MAX_INDEX;
                // Nothing here limits this to a single entry, so the step is logged on every
                // STREAMING notification.
                if (activity.canContinue() && state == StreamState.STREAMING) {
                    activity.logStep("first_frame");
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
