// kotlin.jvm.functions.Function1 under the name the decompiled files use, whose invoke is called handle here; one type with functions.Function1.
package callbacks;

public interface Callback extends functions.ValueCallback {
    Object handle(Object arg);

    @Override
    default Object invoke(Object arg) {
        return handle(arg);
    }
}
