// Guava's Preconditions under the name the decompiled RTSP code uses; hands on to Guava.
package app.verify;

import com.google.common.base.Preconditions;

public final class Assertions {
    private Assertions() {
    }

    public static void check(boolean expression) {
        Preconditions.checkArgument(expression);
    }

    public static void checkState(boolean expression) {
        Preconditions.checkState(expression);
    }
}
