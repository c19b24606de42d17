// kotlin.math.MathKt.roundToInt under the name the decompiled files use; hands on to kotlin-stdlib.
package math;

import kotlin.math.MathKt;

public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static int roundToInt(double value) {
        return MathKt.roundToInt(value);
    }
}
