// kotlin.ranges.RangesKt (coerceIn, until, step), androidx.core.util.Preconditions and androidx.concurrent.futures.CallbackToFutureAdapter.getFuture under the R8-merged name the decompiled files use; hands on to kotlin-stdlib and androidx.core.
package a;

import androidx.core.util.Preconditions;
import kotlin.ranges.RangesKt;
import v9.c_2;

public final class a_2 {
    private a_2() {
    }

    public static int n(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static float m(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static double l(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static v9.a_2 J(int from, int untilExclusive) {
        return v9.a_2.of(RangesKt.until(from, untilExclusive));
    }

    public static v9.a_2 H(c_2 range) {
        return v9.a_2.of(RangesKt.step(range, 5));
    }

    public static int g(int value, int lower, int upper, String valueName) {
        return Preconditions.checkArgumentInRange(value, lower, upper, valueName);
    }

    public static void k(String message, boolean ok) {
        Preconditions.checkState(ok, message);
    }

    public static x6.c_2 w(l1.j_2 resolver) {
        l1.i_2 completer = new l1.i_2();
        completer.c = new l1.m_2();
        l1.l_2 future = new l1.l_2(completer);
        completer.b = future;
        completer.a = resolver.getClass();
        try {
            Object tag = resolver.k(completer);
            if (tag != null) {
                completer.a = tag;
            }
        } catch (Exception e) {
            future.b(e);
        }
        return future;
    }
}
