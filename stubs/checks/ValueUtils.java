// kotlin.jvm.internal.Intrinsics.areEqual under the name the decompiled files use (as areEqual and equal); hands on to checks.Strings.
package checks;

public final class ValueUtils extends Strings {
    private ValueUtils() {
    }
}
