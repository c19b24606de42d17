/*
 * Pairs a debug image Mat with a list of details, compared and hashed through both.
 */
package app.vision;

import java.util.List;

import org.opencv.core.Mat;

public final class RingClusterDebug {
   public final Mat image;
   public final List details;

   public RingClusterDebug(Mat image, List details) {
      this.image = image;
      this.details = details;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof RingClusterDebug) {
            RingClusterDebug that = (RingClusterDebug)other;
            // Calls equals on image and details directly, so both must be non-null for equals and
            // hashCode to work.
            if (this.image.equals(that.image) && this.details.equals(that.details)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Computes image hash * 31 plus the details list hash.
      return this.details.hashCode() + this.image.hashCode() * 31;
   }

   @Override
   public final String toString() {
      return "RingClusterDebug(image=" + this.image + ", details=" + this.details + ")";
   }
}
