// media3's AnalyticsListener.EventTime under the name the decompiled analytics code uses: b is the timeline, d the media period id (may be null).
package r2;

public final class a_2 {
    public final j2.s0_2 b;
    public final g3.d0_2 d;

    public a_2(j2.s0_2 timeline, g3.d0_2 mediaPeriodId) {
        this.b = timeline;
        this.d = mediaPeriodId;
    }
}
