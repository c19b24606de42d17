// kotlin.collections.EmptyMap under the name the decompiled files use; hands on to kotlin-stdlib.
package collections;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class EmptyMapHolder {
    public static final Map EMPTY = MapsKt.emptyMap();

    private EmptyMapHolder() {
    }
}
