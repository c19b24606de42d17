// media3's outlined "throw new IllegalStateException()" under the name the decompiled extractor uses.
package f1;

public final class g_2 {
    private g_2() {
    }

    public static void l() {
        throw new IllegalStateException();
    }
}
