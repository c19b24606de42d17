// media3's MediaPeriod under the name the decompiled code uses: m asserts it is prepared, W holds its track groups.
package w2;

public class q_2 implements g3.g1_2 {
    public g3.m1_2 W;

    public void m() {
        if (W == null) {
            throw new IllegalStateException();
        }
    }
}
