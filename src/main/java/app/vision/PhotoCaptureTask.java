/*
 * Background job that reads a captured photo file, optionally runs target analysis on its bytes,
 * and posts either the raw bytes or the analysis result to the camera view's main executor through
 * CaptureDelivery. Any throwable, including cancellation, is posted instead through
 * RecognitionFailureReporter on the same executor. Cancellation is checked before reading, after
 * reading, and during analysis through a CancelCheckAction bound to the token. The photo file is
 * deleted on both the success and the failure path.
 */
package app.vision;

import dispatch.CaptureDelivery;
import java.io.File;
import java.util.concurrent.Executor;
import support.ResultCallback;
import files.MathUtils;

public final class PhotoCaptureTask implements Runnable {
    public final PendingCapture task;

    public final TargetCameraView processor;

    public final long startNanos;

    public final File photoFile;

    public final boolean analyze;

    public final long queueDelayMs;

    public final long processingMs;

    public final long timeoutMs;

    public final ResultCallback callback;

    public PhotoCaptureTask(PendingCapture task, TargetCameraView processor, long startNanos, File photoFile, boolean analyze, long queueDelayMs, long processingMs, long timeoutMs, ResultCallback callback) {
        super();
        this.task = task;
        this.processor = processor;
        this.startNanos = startNanos;
        this.photoFile = photoFile;
        this.analyze = analyze;
        this.queueDelayMs = queueDelayMs;
        this.processingMs = processingMs;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
    }

    @Override
    public void run() {
        Throwable throwable;
        ResultCallback resultCallback;
        PendingCapture pendingCapture = this.task;
        CancellationToken cancellationToken = pendingCapture.task;
        TargetCameraView targetCameraView = this.processor;
        Executor executor = targetCameraView.mainExecutor;
        resultCallback = this.callback;
        try {
            cancellationToken.throwIfCancelled();
            // Time since startNanos, taken before the file is read, so it excludes read time.
            long captureElapsedMs = TargetCameraView.elapsedMillis(this.startNanos);
            // A timestamp taken just before reading. byteCount below is computed from it and holds
            // the read duration in milliseconds, not a byte count.
            long elapsedNanos = System.nanoTime();
            long filePhotoByteCount = this.photoFile.length();
            // Accepts 1 through 41943040 bytes inclusive (40 × 1024 × 1024). A 0-byte file or one
            // of 41943041 bytes fails here.
            boolean insideMaximumSize = 1L <= filePhotoByteCount && filePhotoByteCount < 41943041L;
            if (!insideMaximumSize) {
                throw new IllegalArgumentException(
                    "Captured photo is empty or too large"
                );
            }
            byte[] bytes = MathUtils.readBytes(this.photoFile);
            cancellationToken.throwIfCancelled();
            // The length was checked before reading, but the bytes actually read are checked
            // again.
            if (bytes.length == 0) {
                throw new IllegalStateException("Captured photo is empty");
            }
            long byteCount = TargetCameraView.elapsedMillis(elapsedNanos);
            // without analysis the raw photo bytes are delivered
            Object result = bytes;
            if (this.analyze) {
                // Analysis receives the two ring values held on the view and a cancel check for
                // the same token. logTimings then combines its result with queue delay, processing
                // time, capture time, read time and timeout.
                result = TargetCameraView.logTimings(
                    targetCameraView,
                    targetCameraView.primaryFrameSource.scanPhoto(
                        bytes,
                        targetCameraView.halfRing,
                        targetCameraView.innerSixHalfRing,
                        new CancelCheckAction(0, cancellationToken, CancellationToken.class, "checkActive", "checkActive()V", 0, 0, 1)
                    ),
                    this.queueDelayMs,
                    this.processingMs,
                    captureElapsedMs,
                    byteCount,
                    this.timeoutMs
                );
            }
            executor.execute(new CaptureDelivery(targetCameraView, pendingCapture, resultCallback, result, 7));
        } catch (Throwable th) {
            throwable = th;
            try {
                executor.execute(new RecognitionFailureReporter(targetCameraView, pendingCapture, throwable, this.callback, this.analyze));
            } finally {
                // In a finally block, so the file is deleted even if posting the failure report
                // throws.
                this.photoFile.delete();
            }
            return;
        }
        // Reached only when no throwable occurred. The bytes are already in memory, so the file
        // can go once delivery has been posted.
        this.photoFile.delete();
    }
}
