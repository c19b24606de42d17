// kotlin.math.MathKt.roundToInt under another name the decompiled files use; one class with checks.ThreadChecker.
package numbers;

public final class Rounding extends checks.ThreadChecker {
    private Rounding() {
    }
}
