// protobuf-lite's GeneratedMessageLite.Builder under the name the decompiled builders use: p is the message being built, copied before a change once it has been built.
package com.google.protobuf;

public abstract class w_2 implements a_2 {
    public final c0_2 o;
    public c0_2 p;
    private boolean built;

    public w_2(c0_2 defaultInstance) {
        this.o = defaultInstance;
        this.p = (c0_2) defaultInstance.i(4, null);
    }

    public abstract c0_2 a();

    public abstract a_2 e();

    public final void h() {
        if (built) {
            p = p.copy();
            built = false;
        }
    }

    public final c0_2 d() {
        built = true;
        return p;
    }

    public a_2 f_3() {
        return (a_2) g_4();
    }

    public final Object g_4() {
        w_2 copy = o.h();
        copy.p = p.copy();
        return copy;
    }
}
