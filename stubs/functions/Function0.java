// kotlin.jvm.functions.Function0 under the name the decompiled files use; hands on to kotlin-stdlib.
package functions;

public interface Function0 extends kotlin.jvm.functions.Function0 {
}
