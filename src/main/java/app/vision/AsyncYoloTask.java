/*
 * Value object for one queued model run: a generation number, the OpenCV Mat given to the model,
 * and the nanosecond start time of its source frame. All three take part in equals, hashCode and
 * toString.
 */
package app.vision;

import org.opencv.core.Mat;

import checks.Strings;

public final class AsyncYoloTask {
   public final long generation;
   public final Mat modelInput;
   public final long sourceFrameStartedNs;

   public AsyncYoloTask(long generation, Mat modelInput, long sourceFrameStartedNs) {
      // Calling getClass on modelInput throws NullPointerException for a null Mat, so construction
      // rejects a missing input. This also makes the unchecked modelInput.hashCode() in hashCode
      // safe to call.
      modelInput.getClass();
      this.generation = generation;
      this.modelInput = modelInput;
      this.sourceFrameStartedNs = sourceFrameStartedNs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AsyncYoloTask)) {
         return false;
      } else {
         AsyncYoloTask that = (AsyncYoloTask)other;
         // Cheap long comparisons bracket the Mat comparison, and the first mismatch returns
         // false.
         if (this.generation != that.generation) {
            return false;
         } else if (!Strings.areEqual(this.modelInput, that.modelInput)) {
            return false;
         } else {
            return this.sourceFrameStartedNs == that.sourceFrameStartedNs;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Computes ((generation hash * 31) + Mat hash) * 31 + start-time hash, the same field order
      // that equals uses.
      return Long.hashCode(this.sourceFrameStartedNs) + (this.modelInput.hashCode() + Long.hashCode(this.generation) * 31) * 31;
   }

   @Override
   public final String toString() {
      return "AsyncYoloTask(generation=" + this.generation + ", modelInput=" + this.modelInput + ", sourceFrameStartedNs=" + this.sourceFrameStartedNs + ")";
   }
}
