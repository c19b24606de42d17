/*
 * Candidate ring with a center, radius, color label, area and circularity, compared field by
 * field. The color must be non-null, enforced by getClass in the constructor.
 */
package app.vision;

import helpers.BuilderUtil;
import hashing.FieldHashes;
import checks.Strings;

public final class RingCandidate {
   /**
    * Not checked at construction, but equals and hashCode call methods on it, so a null center
    * makes both throw.
    */
   public final Vec center;
   public final double radius;
   public final String color;
   public final double area;
   public final double circularity;

   public RingCandidate(Vec center, double radius, String color, double area, double circularity) {
      color.getClass();
      this.center = center;
      this.radius = radius;
      this.color = color;
      this.area = area;
      this.circularity = circularity;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof RingCandidate) {
            RingCandidate that = (RingCandidate)other;
            // The doubles use Double.compare, so NaN equals NaN; the color is compared by value.
            if (this.center.equals(that.center) && Double.compare(this.radius, that.radius) == 0 && Strings.areEqual(this.color, that.color) && Double.compare(this.area, that.area) == 0 && Double.compare(this.circularity, that.circularity) == 0) {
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
      // Folds the fields in declaration order, starting from center.hashCode() * 31 and adding
      // circularity's hash last.
      return Double.hashCode(this.circularity) + BuilderUtil.mixDouble(this.area, FieldHashes.mixString(this.color, BuilderUtil.mixDouble(this.radius, this.center.hashCode() * 31, 31), 31), 31);
   }

   @Override
   public final String toString() {
      return "RingCandidate(center=" + this.center + ", radius=" + this.radius + ", color=" + this.color + ", area=" + this.area + ", circularity=" + this.circularity + ")";
   }
}
