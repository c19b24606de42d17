package tasks;

import com.welbedor.app.MainActivity;

import java.util.Map;

import app.vision.NativePhotoJob;
import shared.ResultCallback;

/**
 * Delivers a finished photo scan on the UI thread, the success twin of RecognitionFailureTask: only
 * while the activity is open and the map still holds this exact job. Replaced or cancelled jobs
 * stay silent.
 */
public final class ResultTask implements Runnable {
    public final MainActivity activity;
    public final long requestId;
    public final NativePhotoJob job;
    public final ResultCallback callback;
    public final Map result;

    public ResultTask(MainActivity activity, long requestId, NativePhotoJob job, ResultCallback callback, Map result) {
        this.activity = activity;
        this.requestId = requestId;
        this.job = job;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        if (!this.activity.closed && this.activity.activeRecognitions.get(this.requestId) == this.job) {
            this.activity.activeRecognitions.remove(Long.valueOf(this.requestId));
            this.callback.success(this.result);
        }
    }
}
