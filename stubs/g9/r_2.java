// kotlin.collections.EmptyMap under the name the decompiled files use (o); hands on to collections.EmptyMapHolder.
package g9;

import collections.EmptyMapHolder;
import java.util.Map;

public final class r_2 {
    public static final Map o = EmptyMapHolder.EMPTY;

    private r_2() {
    }
}
