// kotlin.jvm.functions.Function0 under the name the decompiled files use; one type with functions.Function0.
package functions;

public interface CancelToken extends callbacks.EventCallback {
}
