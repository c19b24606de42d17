/*
 * Runs one image detection as a cancellable task and posts the outcome to the activity's UI
 * thread. The fastPath flag chooses between the QuadDetector's processImage and its detect method.
 * The result map or the captured error text is handed to the BridgeListener through runOnUiThread,
 * the same way as in the realtime scan task.
 */
package app.vision;

import com.welbedor.app.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;

import app.task.DispatchRunnable;
import bridge.BridgeListener;
import dispatch.ErrorDispatchRunnable;
import functions.CancelToken;
import core.ColorSpec;
import kotlin.Unit;

public final class AsyncYoloFastTask implements CancelToken {
   public final boolean fastPath;
   public final MainActivity activity;
   public final byte[] frame;
   public final boolean withCalibration;
   public final boolean withEdges;
   public final boolean withRings;
   public final BridgeListener callback;

   public AsyncYoloFastTask(boolean fastPath, MainActivity activity, byte[] frame, boolean withCalibration, boolean withEdges, boolean withRings, BridgeListener callback) {
      this.fastPath = fastPath;
      this.activity = activity;
      this.frame = frame;
      this.withCalibration = withCalibration;
      this.withEdges = withEdges;
      this.withRings = withRings;
      this.callback = callback;
   }

   @Override
   public final Object invoke() {
      boolean withCalibration = this.withCalibration;
      boolean withEdges = this.withEdges;
      boolean withRings = this.withRings;
      int zeroValue = MainActivity.ZERO_VALUE;
      MainActivity activity = this.activity;
      // The detector holder is read once and reused by both branches of the choice below.
      ColorSpec detectorHolder = activity.methodChannel;
      boolean fastPath = this.fastPath;
      byte[] frame = this.frame;
      BridgeListener callback = this.callback;

      try {
         // When fastPath is true, processImage gets only the frame and the three with-flags are
         // ignored. For example, fastPath=false with withEdges=true calls detect(frame,
         // withCalibration, true, withRings).
         LinkedHashMap result = fastPath
            ? ((QuadDetector)detectorHolder.getValue()).processImage(frame)
            : ((QuadDetector)detectorHolder.getValue()).detect(frame, withCalibration, withEdges, withRings);
         // Tag 25 tells DispatchRunnable which delivery to perform for this result.
         activity.runOnUiThread(new DispatchRunnable(activity, callback, result, 25));
      } catch (Throwable error) {
         StringWriter writer = new StringWriter();
         error.printStackTrace(new PrintWriter(writer));
         String stackTrace = writer.toString();
         stackTrace.getClass();
         activity.runOnUiThread(new ErrorDispatchRunnable(activity, callback, error, stackTrace, 5));
      }

      return Unit.INSTANCE;
   }
}
