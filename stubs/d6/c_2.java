// Google datatransport's LogEventDropped.Reason under the name the decompiled code uses (only the value it names).
package d6;

public enum c_2 {
    INVALID_PAYLOD(5);

    public final int number;

    c_2(int number) {
        this.number = number;
    }
}
