/*
 * Edge result holding an optional distance and a strength, with equality and hashing over both
 * fields.
 */
package app.vision;

import checks.Strings;

public final class DetectedEdge {
   /**
    * Boxed, so it may be null; a null distance hashes as 0.
    */
   public final Double distance;
   public final double strength;

   public DetectedEdge(Double distance, double strength) {
      this.distance = distance;
      this.strength = strength;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DetectedEdge)) {
         return false;
      } else {
         DetectedEdge that = (DetectedEdge)other;
         if (!Strings.areEqual(this.distance, that.distance)) {
            return false;
         } else {
            // Double.compare treats NaN strengths as equal and distinguishes 0.0 from -0.0.
            return Double.compare(this.strength, that.strength) == 0;
         }
      }
   }

   @Override
   public final int hashCode() {
      int distanceHash;
      if (this.distance == null) {
         distanceHash = 0;
      } else {
         distanceHash = this.distance.hashCode();
      }

      return Double.hashCode(this.strength) + distanceHash * 31;
   }

   @Override
   public final String toString() {
      return "DetectedEdge(distance=" + this.distance + ", strength=" + this.strength + ")";
   }
}
