// kotlin.collections.EmptyList under another name the decompiled files use; the one empty list is collections.ColorTable.
package collections;

import java.util.List;

public final class EmptyListHolder {
    public static final List INSTANCE = ColorTable.EMPTY;

    private EmptyListHolder() {
    }
}
