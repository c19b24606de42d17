/*
 * Delivers a recognition failure either for a MainActivity photo job (kind 0) or for a
 * LivePoseView analysis (kind 1), with the mode picked by constructor. The Object slots job and
 * callback hold a NativePhotoJob and a ResultCallback in the first case, and a String and a
 * LinkedHashMap in the second. error must be non-null because both branches read its message.
 */
package app.vision;

import com.welbedor.app.MainActivity;

import bridge.ResultCallback;

import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;

public final class RecognitionFailureTask implements Runnable {
    public final int kind;
    public final Object tag;
    public final long jobId;
    public final Object job;
    public final Object callback;
    public final Throwable error;
    public final String details;

    public RecognitionFailureTask(MainActivity mainActivity, long j, NativePhotoJob nativePhotoJob,
                                   ResultCallback resultCallback, Throwable th, String str) {
        this.kind = 0;
        this.tag = mainActivity;
        this.jobId = j;
        this.job = nativePhotoJob;
        this.callback = resultCallback;
        this.error = th;
        this.details = str;
    }

    public RecognitionFailureTask(LivePoseView livePoseView, long j, String str, Throwable th, String str2,
                                   LinkedHashMap linkedHashMap) {
        this.kind = 1;
        this.tag = livePoseView;
        this.jobId = j;
        this.details = str;
        this.error = th;
        this.job = str2;
        this.callback = linkedHashMap;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity self = (MainActivity) this.tag;
                long j = this.jobId;
                NativePhotoJob nativePhotoJob = (NativePhotoJob) this.job;
                ResultCallback resultCallback = (ResultCallback) this.callback;
                Throwable th2 = this.error;
                String str = this.details;
                // The failure is reported only while the activity is open and the map still holds
                // this very job for the id, compared with == rather than equals, so a replaced or
                // already removed job reports nothing; removing it first stops a second report
                // from passing this check.
                if (!self.closed && self.activeRecognitions.get(j) == nativePhotoJob) {
                    self.activeRecognitions.remove(Long.valueOf(j));
                    // Cancellation gets its own error code, and a null message falls back to the
                    // exception's simple class name, e.g. TimeoutException.
                    String s = th2 instanceof CancellationException ? "recognition_cancelled" : "native_full_ring_recognition_failed";
                    String msg = th2.getMessage();
                    if (msg == null) {
                        msg = th2.getClass().getSimpleName();
                    }
                    resultCallback.onError(s, msg, str);
                }
                return;
            }
            default: {
                LivePoseView liveView = (LivePoseView) this.tag;
                long j = this.jobId;
                String str = this.details;
                Throwable th2 = this.error;
                String str2 = (String) this.job;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.callback;
                String msg = th2.getMessage();
                // A null message is replaced with a fixed fallback text before the view reports
                // the failure.
                String s = msg != null ? msg : "实时姿态分析失败";
                liveView.reportFailure(j, str, s, th2, str2, linkedHashMap);
                return;
            }
        }
    }
}
