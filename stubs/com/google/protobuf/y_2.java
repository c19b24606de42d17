// protobuf-lite's GeneratedMessageLite.Builder in the second form the decompiled builders use (l_3 = buildPartial).
package com.google.protobuf;

public abstract class y_2 extends w_2 {
    public y_2(c0_2 defaultInstance) {
        super(defaultInstance);
    }

    public final c0_2 l_3() {
        return d();
    }
}
