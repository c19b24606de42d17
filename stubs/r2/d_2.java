// media3's DefaultAnalyticsCollector under the name the decompiled analytics code uses: e holds the event times by event.
package r2;

import android.util.SparseArray;

public class d_2 {
    public final SparseArray e = new SparseArray();
}
