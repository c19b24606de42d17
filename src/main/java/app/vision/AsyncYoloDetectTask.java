/*
 * Runs one realtime frame scan as a cancellable task and reports back on the UI thread. invoke
 * copies the fields into locals and asks the QuadDetector held by the activity's methodChannel to
 * scan the luma, chroma and gradient buffers with the given radius, distance, Canny and Hough
 * settings. It then hands either the result map, or the error with its printed stack trace, to a
 * runnable that runOnUiThread executes. The callback therefore always receives its reply through
 * the activity's UI thread and never directly from the thread that ran invoke.
 */
package app.vision;

import com.welbedor.app.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import app.task.DispatchRunnable;
import common.ResultCallback;
import dispatch.ErrorDispatchRunnable;
import functions.CancelToken;
import kotlin.Unit;

public final class AsyncYoloDetectTask implements CancelToken {
   public final MainActivity activity;
   public final Integer width;
   public final Integer height;
   public final int rotationDegrees;
   /**
    * The byte arrays are stored by reference, not copied.
    */
   public final byte[] lumaBytes;
   /**
    * The boxed Integer settings may be null; they are passed to scanRealtimeFrame unchanged.
    */
   public final Integer minRadius;
   public final Integer maxRadius;
   public final byte[] chromaBytes;
   public final Integer minDistance;
   public final Integer cannyLow;
   public final byte[] gradientBytes;
   public final Integer cannyHigh;
   public final Integer houghThreshold;
   public final boolean useGpu;
   public final boolean debugOutput;
   public final ResultCallback callback;

   public AsyncYoloDetectTask(MainActivity activity, Integer width, Integer height, int rotationDegrees, byte[] lumaBytes, Integer minRadius, Integer maxRadius, byte[] chromaBytes, Integer minDistance, Integer cannyLow, byte[] gradientBytes, Integer cannyHigh, Integer houghThreshold, boolean useGpu, boolean debugOutput, ResultCallback callback) {
      this.activity = activity;
      this.width = width;
      this.height = height;
      this.rotationDegrees = rotationDegrees;
      this.lumaBytes = lumaBytes;
      this.minRadius = minRadius;
      this.maxRadius = maxRadius;
      this.chromaBytes = chromaBytes;
      this.minDistance = minDistance;
      this.cannyLow = cannyLow;
      this.gradientBytes = gradientBytes;
      this.cannyHigh = cannyHigh;
      this.houghThreshold = houghThreshold;
      this.useGpu = useGpu;
      this.debugOutput = debugOutput;
      this.callback = callback;
   }

   /**
    * Returns Unit.INSTANCE in both the success and the failure path, so the caller gets no result
    * from the return value. The outcome travels only through the posted runnables.
    */
   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      Integer width = this.width;
      Integer height = this.height;
      int rotationDegrees = this.rotationDegrees;
      byte[] lumaBytes = this.lumaBytes;
      Integer minRadius = this.minRadius;
      Integer maxRadius = this.maxRadius;
      byte[] chromaBytes = this.chromaBytes;
      Integer minDistance = this.minDistance;
      Integer cannyLow = this.cannyLow;
      byte[] gradientBytes = this.gradientBytes;
      Integer cannyHigh = this.cannyHigh;
      Integer houghThreshold = this.houghThreshold;
      boolean useGpu = this.useGpu;
      boolean debugOutput = this.debugOutput;
      ResultCallback callback = this.callback;
      int zeroValue = MainActivity.ZERO_VALUE;

      try {
         // The detector is fetched from the holder on each call rather than cached in this task.
         // Any throw from here down, including a failed QuadDetector cast, lands in the catch
         // below.
         Map result = ((QuadDetector)activity.methodChannel.getValue())
            .scanRealtimeFrame(width, height, rotationDegrees, lumaBytes, minRadius, maxRadius, chromaBytes, minDistance, cannyLow, gradientBytes, cannyHigh, houghThreshold, useGpu, debugOutput);
         // Tag 26 selects the DispatchRunnable branch that delivers this scan's map to the
         // callback.
         activity.runOnUiThread(new DispatchRunnable(activity, callback, result, 26));
      } catch (Throwable error) {
         StringWriter writer = new StringWriter();
         // Printing into a StringWriter captures the full stack trace as text for the error
         // runnable.
         error.printStackTrace(new PrintWriter(writer));
         String stackTrace = writer.toString();
         stackTrace.getClass();
         activity.runOnUiThread(new ErrorDispatchRunnable(activity, callback, error, stackTrace, 6));
      }

      return Unit.INSTANCE;
   }
}
