// media3's DefaultMediaSourceFactory.DelegateFactoryLoader under the name the decompiled video_player code uses: e is the data source factory, c and d its cached factories.
package g3;

import java.util.HashMap;

public final class q_2 {
    public Object e;
    public final HashMap c = new HashMap();
    public final HashMap d = new HashMap();
}
