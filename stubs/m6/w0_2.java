// Guava's RegularImmutableList.EMPTY under the name the decompiled files use (s); one type with collect.EventBatch.
package m6;

import com.google.common.collect.ImmutableList;

public final class w0_2 extends collect.EventBatch {
    public static final w0_2 s = new w0_2();

    private w0_2() {
        super(ImmutableList.of());
    }
}
