/*
 * Runs one photo scan for MainActivity off the UI thread and posts the outcome back to it. invoke
 * checks the job's cancellation token, calls scanPhoto on the method channel's QuadDetector,
 * checks the token again and queues a ResultTask with the result map. Any throwable from these
 * steps instead queues a RecognitionFailureTask carrying the error and its stack trace.
 */
package app.vision;

import com.welbedor.app.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import kotlin.Unit;
import shared.ResultCallback;
import functions.CancelToken;
import tasks.ResultTask;

public final class SegmentationTask implements CancelToken {
    public final NativePhotoJob context;
    public final MainActivity activity;
    public final byte[] imageBytes;
    public final boolean fastMode;
    public final boolean debugMode;
    public final long startTime;
    public final ResultCallback callback;

    public SegmentationTask(
            NativePhotoJob cancellationContext,
            MainActivity mainActivity,
            byte[] bytes,
            boolean fastMode,
            boolean debugMode,
            long startTime,
            ResultCallback callback
    ) {
        this.context = cancellationContext;
        this.activity = mainActivity;
        this.imageBytes = bytes;
        this.fastMode = fastMode;
        this.debugMode = debugMode;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        CancellationToken token = this.context.task;
        Throwable failure = null;
        try {
            token.throwIfCancelled();
            Map result = ((QuadDetector) activity.methodChannel.get()).scanPhoto(imageBytes, fastMode, debugMode, new CancelCheckAction(0, token, CancellationToken.class, "checkActive", "checkActive()V", 0, 0, 0));
            // The second check keeps a result finished after cancellation from being posted; if
            // the token throws, the catch routes it to the failure path.
            token.throwIfCancelled();
            activity.runOnUiThread(new ResultTask(activity, startTime, context, callback, result));
        } catch (Throwable error) {
            failure = error;
        }
        if (failure != null) {
            // The stack trace is rendered to text here, on the worker thread, and handed over with
            // the throwable.
            StringWriter stringWriter = new StringWriter();
            failure.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            this.activity.runOnUiThread(new RecognitionFailureTask(activity, startTime, context, callback, failure, stackTrace));
        }
        return Unit.INSTANCE;
    }
}
