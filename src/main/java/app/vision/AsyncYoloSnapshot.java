/*
 * Immutable value object combining an optional AsyncArrowImpactResult with two optional ages, a
 * smoothed completion period, four long counters and two status flags. equals, hashCode and
 * toString cover all ten fields in declaration order, so two snapshots are equal only when every
 * field matches.
 */
package app.vision;

import helpers.BuilderUtil;
import hashing.FieldHashes;
import checks.Strings;

public final class AsyncYoloSnapshot {
   /**
    * May be null; hashCode maps a null result to 0.
    */
   public final AsyncArrowImpactResult result;
   /**
    * resultAgeMs and endToEndAgeMs are boxed and may be null, and each null contributes 0 to the
    * hash.
    */
   public final Long resultAgeMs;
   public final Long endToEndAgeMs;
   /**
    * Compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
    */
   public final double completionPeriodEmaMs;
   public final long submitted;
   public final long completed;
   public final long replaced;
   public final long dropped;
   public final boolean running;
   public final boolean pending;

   public AsyncYoloSnapshot(AsyncArrowImpactResult result, Long resultAgeMs, Long endToEndAgeMs, double completionPeriodEmaMs, long submitted, long completed, long replaced, long dropped, boolean running, boolean pending) {
      this.result = result;
      this.resultAgeMs = resultAgeMs;
      this.endToEndAgeMs = endToEndAgeMs;
      this.completionPeriodEmaMs = completionPeriodEmaMs;
      this.submitted = submitted;
      this.completed = completed;
      this.replaced = replaced;
      this.dropped = dropped;
      this.running = running;
      this.pending = pending;
   }

   @Override
   public final boolean equals(Object other) {
      // The identity check short-circuits first. The remaining checks stop at the first field that
      // differs, and the cheaper primitive comparisons come after the object fields.
      if (this != other) {
         if (other instanceof AsyncYoloSnapshot) {
            AsyncYoloSnapshot that = (AsyncYoloSnapshot)other;
            if (Strings.areEqual(this.result, that.result) && Strings.areEqual(this.resultAgeMs, that.resultAgeMs) && Strings.areEqual(this.endToEndAgeMs, that.endToEndAgeMs) && Double.compare(this.completionPeriodEmaMs, that.completionPeriodEmaMs) == 0 && this.submitted == that.submitted && this.completed == that.completed && this.replaced == that.replaced && this.dropped == that.dropped && this.running == that.running && this.pending == that.pending) {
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
      AsyncArrowImpactResult result = this.result;
      // The hash is built as (previous + field) * 31 for each field in turn. The last field,
      // pending, is added without a final multiply.
      int hash = (result == null ? 0 : result.hashCode()) * 31;
      Long resultAgeMs = this.resultAgeMs;
      hash = (hash + (resultAgeMs == null ? 0 : resultAgeMs.hashCode())) * 31;
      Long endToEndAgeMs = this.endToEndAgeMs;
      hash = (hash + (endToEndAgeMs != null ? endToEndAgeMs.hashCode() : 0)) * 31;
      // The double and the four longs are folded in by helpers that take the running hash and the
      // multiplier 31.
      hash = BuilderUtil.mixDouble(this.completionPeriodEmaMs, hash, 31);
      hash = FieldHashes.mixLong(this.submitted, hash, 31);
      hash = FieldHashes.mixLong(this.completed, hash, 31);
      hash = FieldHashes.mixLong(this.replaced, hash, 31);
      hash = FieldHashes.mixLong(this.dropped, hash, 31);
      hash = (Boolean.hashCode(this.running) + hash) * 31;
      return Boolean.hashCode(this.pending) + hash;
   }

   @Override
   public final String toString() {
      return "AsyncYoloSnapshot(result=" + this.result + ", resultAgeMs=" + this.resultAgeMs + ", endToEndAgeMs=" + this.endToEndAgeMs + ", completionPeriodEmaMs=" + this.completionPeriodEmaMs + ", submitted=" + this.submitted + ", completed=" + this.completed + ", replaced=" + this.replaced + ", dropped=" + this.dropped + ", running=" + this.running + ", pending=" + this.pending + ")";
   }
}
