// kotlin.Lazy under the name the decompiled files use (a = getValue, b = isInitialized); one type with holders.ExecutorHolder.
package f9;

import holders.ExecutorHolder;
import kotlin.jvm.functions.Function0;

public final class d_2 extends ExecutorHolder {
    public d_2(Function0<?> initializer) {
        super(initializer);
    }

    public Object a() {
        return getValue();
    }

    public boolean b() {
        return isInitialized();
    }
}
