// media3's FlagSet under the name the decompiled analytics code uses.
package j2;

import android.util.SparseBooleanArray;

public final class o {
    public final SparseBooleanArray flags;

    public o(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
