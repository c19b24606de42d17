// kotlin.jvm.internal.Intrinsics.areEqual under the name the decompiled files use; hands on to checks.Strings.
package text;

public final class Strings extends checks.Strings {
    private Strings() {
    }
}
