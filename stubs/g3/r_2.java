// media3's DefaultMediaSourceFactory under the name the decompiled video_player code uses: b is the data source factory, a the delegate loader.
package g3;

import android.content.Context;

public final class r_2 implements c0_2 {
    public final Context context;
    public Object b;
    public final q_2 a = new q_2();

    public r_2(Context context) {
        this.context = context;
    }
}
