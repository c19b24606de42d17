// androidx.core's Preconditions.checkState under the name the decompiled files use (message first); hands on to androidx.core.
package app.checks;

import androidx.core.util.Preconditions;

public final class MathUtils {
    private MathUtils() {
    }

    public static void checkArgument(String message, boolean ok) {
        Preconditions.checkState(ok, message);
    }
}
