// protobuf-lite's GeneratedMessageLite under the name the decompiled message classes use: a message keeps its values in its own fields, and i(id, arg) answers the runtime's requests (id = MethodToInvoke ordinal + 1).
package com.google.protobuf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class c0_2 implements a_2, Cloneable {
    private static final Map<Class<?>, c0_2> defaultInstances = new ConcurrentHashMap<>();

    public abstract Object i(int methodId, c0_2 argument);

    public abstract c0_2 c();

    public abstract w_2 d();

    public abstract w_2 e();

    public final w_2 h() {
        return (w_2) i(5, null);
    }

    public final c0_2 k() {
        return (c0_2) i(6, null);
    }

    public final w_2 q() {
        return h();
    }

    public final w_2 v() {
        w_2 builder = h();
        builder.p = copy();
        return builder;
    }

    final c0_2 copy() {
        try {
            return (c0_2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static void t(Class<?> type, c0_2 defaultInstance) {
        defaultInstances.put(type, defaultInstance);
    }

    public static h0_2 p(h0_2 list) {
        return new h1_2(list);
    }

    public static b0_2 s(c0_2 containingTypeDefaultInstance, Object defaultValue, c0_2 messageDefaultInstance, int number, h2_2 type) {
        return new b0_2(containingTypeDefaultInstance, defaultValue, messageDefaultInstance, number, type);
    }
}
