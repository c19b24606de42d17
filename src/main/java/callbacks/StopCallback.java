package callbacks;

import android.net.Uri;

import app.vision.PoseUtils;
import kotlin.Unit;
import results.ResultCallback;

/**
 * The app's merged stop-recording listeners; kind 1 answers LivePoseView's "stopRecording" call
 * with the saved video's uri, or with the error that ended the recording.
 */
public final class StopCallback implements results.StopCallback {
    public final int kind;
    public final ResultCallback result;

    public StopCallback(int kind, ResultCallback result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public Object invoke(Object uri, Object error) {
        Throwable failure = (Throwable) error;
        if (failure != null) {
            String message = failure.getMessage();
            result.error("pose_recording_failed", PoseUtils.redactLocalPaths(message == null ? "录像未能保存" : message), null);
        } else {
            result.success(((Uri) uri).toString());
        }
        return Unit.INSTANCE;
    }
}
