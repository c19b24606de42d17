// kotlin.math.MathKt.roundToInt under the name the decompiled files use; hands on to kotlin-stdlib.
package checks;

import kotlin.math.MathKt;

public class ThreadChecker {
    protected ThreadChecker() {
    }

    public static int roundToInt(double value) {
        return MathKt.roundToInt(value);
    }
}
