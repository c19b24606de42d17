// kotlin.Lazy under the name the decompiled files use; one type with holders.ExecutorHolder.
package core;

import holders.ExecutorHolder;
import kotlin.jvm.functions.Function0;

public final class ColorSpec extends ExecutorHolder {
    public ColorSpec(Function0<?> initializer) {
        super(initializer);
    }
}
