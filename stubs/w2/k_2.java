// media3's MergingMediaPeriod under the name the decompiled code uses: E is the callback, F the children still preparing, H the child periods, G the merged track groups.
package w2;

public class k_2 implements g3.g1_2 {
    public Callback E;
    public int F;
    public q_2[] H;
    public g3.m1_2 G;

    public interface Callback extends g3.f1_2 {
        void f(k_2 period);
    }
}
