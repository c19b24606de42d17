// kotlin.jvm.internal.Intrinsics (areEqual, throwUninitializedPropertyAccessException) under the name the decompiled files use; hands on to kotlin-stdlib.
package checks;

import kotlin.jvm.internal.Intrinsics;

public class Strings {
    protected Strings() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
