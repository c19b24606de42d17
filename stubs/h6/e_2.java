// Google datatransport's SQLiteEventStore.Function under the name the decompiled code uses.
package h6;

public interface e_2 {
    Object apply_2(Object input);
}
