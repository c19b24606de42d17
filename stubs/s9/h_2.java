// kotlin.jvm.internal.Intrinsics under the name the decompiled files use (a = areEqual, c = throwUninitializedPropertyAccessException); hands on to checks.Strings.
package s9;

import checks.Strings;

public final class h_2 {
    private h_2() {
    }

    public static boolean a(Object first, Object second) {
        return Strings.areEqual(first, second);
    }

    public static void c(String propertyName) {
        Strings.throwUninitialized(propertyName);
    }
}
