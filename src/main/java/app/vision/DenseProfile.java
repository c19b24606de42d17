/*
 * Sampled profile as two parallel double arrays, distances and values, plus the number of
 * transverse samples taken per point. equals, hashCode and toString work on array contents rather
 * than array identity.
 */
package app.vision;

import java.util.Arrays;

import recording.CodecStateMapper;

public final class DenseProfile {
   public final double[] distances;
   public final double[] values;
   public final int transverseSamplesPerPoint;

   public DenseProfile(double[] distances, double[] values, int transverseSamplesPerPoint) {
      this.distances = distances;
      this.values = values;
      this.transverseSamplesPerPoint = transverseSamplesPerPoint;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof DenseProfile) {
            DenseProfile that = (DenseProfile)other;
            // Arrays.equals compares element by element, so two profiles built from separate but
            // identical arrays are equal. Two null arrays also count as equal.
            if (Arrays.equals(this.distances, that.distances) && Arrays.equals(this.values, that.values) && this.transverseSamplesPerPoint == that.transverseSamplesPerPoint) {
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
      // Arrays.hashCode keeps the hash consistent with the content-based equals; a null array
      // hashes to 0.
      return Integer.hashCode(this.transverseSamplesPerPoint) + (Arrays.hashCode(this.values) + Arrays.hashCode(this.distances) * 31) * 31;
   }

   @Override
   public final String toString() {
      String distancesText = Arrays.toString(this.distances);
      String valuesText = Arrays.toString(this.values);
      // Arrays.toString prints the elements instead of the array identity.
      return CodecStateMapper.appendAndClose(new StringBuilder("DenseProfile(distances=").append(distancesText).append(", values=").append(valuesText).append(", transverseSamplesPerPoint="), this.transverseSamplesPerPoint, ")");
   }
}
