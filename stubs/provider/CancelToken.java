// kotlin.jvm.functions.Function0 under the name the decompiled files use, whose invoke is called create here; one type with functions.Function0.
package provider;

public interface CancelToken extends functions.CancelToken {
    Object create();

    @Override
    default Object invoke() {
        return create();
    }
}
