// kotlin.jvm.functions.Function1 under the name the decompiled files use; one type with functions.Function1.
package functions;

public interface ValueCallback extends Function1 {
}
