/*
 * Delivers the outcome of a recording for a PoseRecorder's session, with the mode picked by
 * constructor: the (Uri, Throwable) order sets kind 1 and the (Throwable, Uri) order sets kind 0.
 * Kind 1 hands everything to reportResult, while kind 0 finishes the session itself.
 */
package app.vision;

import android.net.Uri;

import collections.IterableUtils;
import events.ResultListener;
import tasks.CallbackTask;

public final class PhotoDeliveryTask implements Runnable {
    public final int kind;
    public final RecognitionSession result;
    public final PoseRecorder target;
    public final Uri uri;
    public final Throwable error;

    public PhotoDeliveryTask(PoseRecorder poseRecorder, RecognitionSession recognitionSession, Uri uri,
                              Throwable th) {
        this.kind = 1;
        this.target = poseRecorder;
        this.result = recognitionSession;
        this.uri = uri;
        this.error = th;
    }

    public PhotoDeliveryTask(PoseRecorder poseRecorder, RecognitionSession recognitionSession, Throwable th,
                              Uri uri) {
        this.kind = 0;
        this.target = poseRecorder;
        this.result = recognitionSession;
        this.error = th;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PoseRecorder target = this.target;
                RecognitionSession result = this.result;
                Throwable th = this.error;
                Uri uri = this.uri;
                Throwable th2 = th;
                // A missing error is replaced with an IllegalStateException when no uri came back
                // or the session is not finished.
                if (th2 == null && (uri == null || !result.finished)) {
                    th2 = new IllegalStateException("录像没有有效画面");
                }
                // frameReady ensures the callback task is posted to the main handler at most once
                // per session.
                if (!result.frameReady) {
                    result.frameReady = true;
                    CallbackTask task = new CallbackTask(9, result, th2);
                    target.mainHandler.post(task);
                }
                // Listeners are copied and then cleared so each is notified once. Each sees the
                // original error, not th2, so with a uri but an unfinished session a listener gets
                // the uri and no error while the posted task gets the exception.
                Iterable listeners = IterableUtils.copyOf(result.listeners);
                result.listeners.clear();
                for (ResultListener resultListener : (Iterable<ResultListener>) listeners) {
                    Throwable th4 = th;
                    if (th == null && uri == null) {
                        th4 = new IllegalStateException("录像未保存");
                    }
                    resultListener.onResult(uri, th4);
                }
                break;
            }
            default:
                this.target.reportResult(this.result, this.uri, this.error);
                break;
        }
    }
}
