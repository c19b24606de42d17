// media3's MediaSource.MediaPeriodId under the name the decompiled media code uses.
package g3;

public class d0_2 {
    public final Object periodUid;

    public d0_2(Object periodUid) {
        this.periodUid = periodUid;
    }
}
