// media3's MediaSourceEventListener/DrmSessionEventListener.EventDispatcher (merged) under the name the decompiled media code uses: a is the window index, b the media period id.
package g3;

public class j0_2 {
    public final int a;
    public final d0_2 b;

    public j0_2(int windowIndex, d0_2 mediaPeriodId) {
        this.a = windowIndex;
        this.b = mediaPeriodId;
    }
}
