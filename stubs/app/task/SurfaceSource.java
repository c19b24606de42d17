// media3's MediaSource.MediaPeriodId under the second name the decompiled analytics code uses.
package app.task;

public class SurfaceSource extends g3.d0_2 {
    public SurfaceSource(Object periodUid) {
        super(periodUid);
    }
}
