// kotlin.collections.EmptyList under the name the decompiled files use; the one empty list is collections.ColorTable.
package listutil;

import collections.ColorTable;
import java.util.List;

public final class EmptyListHolder {
    public static final List EMPTY = ColorTable.EMPTY;

    private EmptyListHolder() {
    }
}
