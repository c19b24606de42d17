// media3's DefaultDataSource.Factory merged with HttpDataSource.RequestProperties, under the name the decompiled video_player code uses: p holds the request properties, q their snapshot.
package j0;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class l_2 {
    public final Context context;
    public final j4.e_2 httpFactory;
    public final HashMap p = new HashMap();
    public Map q;

    public l_2() {
        this(null, null);
    }

    public l_2(Context context, j4.e_2 httpFactory) {
        this.context = context;
        this.httpFactory = httpFactory;
    }
}
