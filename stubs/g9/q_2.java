// kotlin.collections.EmptyList under the name the decompiled files use (o); the one empty list is collections.ColorTable.
package g9;

import collections.ColorTable;

public final class q_2 {
    public static final ColorTable o = ColorTable.EMPTY;

    private q_2() {
    }
}
