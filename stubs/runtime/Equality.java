// kotlin.jvm.internal.Intrinsics.areEqual under the name the decompiled files use (equal); hands on to checks.Strings.
package runtime;

public final class Equality extends checks.Strings {
    private Equality() {
    }
}
