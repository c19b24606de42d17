// media3's C constants under the name the decompiled media code uses: a is UUID_NIL.
package j2;

import java.util.UUID;

public final class h_2 {
    public static final UUID a = new UUID(0L, 0L);

    private h_2() {
    }
}
