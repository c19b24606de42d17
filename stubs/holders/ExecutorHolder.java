// kotlin.Lazy (lazy { initializer }) under the name the decompiled files use (get = getValue, isSet = isInitialized); hands on to kotlin-stdlib.
package holders;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public class ExecutorHolder implements stdlib.Lazy {
    private final kotlin.Lazy<Object> lazy;

    public ExecutorHolder(Function0<?> initializer) {
        this.lazy = LazyKt.lazy((Function0<Object>) initializer);
    }

    @Override
    public Object getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }

    public Object get() {
        return getValue();
    }

    public boolean isSet() {
        return isInitialized();
    }
}
