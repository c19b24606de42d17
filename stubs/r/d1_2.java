// media3's AnalyticsListener.Events merged with MediaPipe tasks' OutputHandler, under the name the decompiled code uses: p is the packet converter, q the latest result.
package r;

import android.util.SparseArray;

public final class d1_2 {
    public final j2.o flags;
    public final SparseArray eventTimes;
    public Object p;
    public Object q;

    public d1_2(j2.o flags, SparseArray eventTimes) {
        this.flags = flags;
        this.eventTimes = eventTimes;
    }
}
