/*
 * Holds a label that must not be null, enforced by getClass in the constructor, and a volatile
 * cancelled flag that other threads can read and set.
 */
package app.vision;

public final class CancelFlag {
   public volatile boolean cancelled;
   public final String label;

   public CancelFlag(String label) {
      label.getClass();
      this.label = label;
   }
}
