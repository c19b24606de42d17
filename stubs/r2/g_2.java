// media3's MediaMetricsListener under the name the decompiled analytics code uses: p, q and r are the pending video, audio and text format updates; k (onEvents) clears them, having no platform metrics session to report to.
package r2;

public class g_2 implements b_2 {
    public final f_2 c = new f_2();
    public a8.l_2 p;
    public a8.l_2 q;
    public a8.l_2 r;

    public void k(j2.n0_2 player, r.d1_2 events) {
        p = null;
        q = null;
        r = null;
    }
}
