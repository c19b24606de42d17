// MediaPipe's CalculatorOptions message (extendable; no field of it is named in the files) under the name the decompiled options class uses: the containing type of its extensions.
package extension;

import com.google.protobuf.e1_2;
import com.google.protobuf.i1_2;
import com.google.protobuf.y0_2;

/**
 * Extends c0_2 directly, and its Builder extends w_2, the plain builder, unlike protobuf-lite's
 * code for an extendable message, which uses ExtendableMessage and ExtendableBuilder, so no
 * extension can be set here.
 */
public final class ExtendableOptions extends com.google.protobuf.c0_2 {
    private static final ExtendableOptions DEFAULT_INSTANCE;
    private static volatile e1_2 PARSER;

    static {
        ExtendableOptions newProto = new ExtendableOptions();
        DEFAULT_INSTANCE = newProto;
        com.google.protobuf.c0_2.t(ExtendableOptions.class, newProto);
    }

    public static ExtendableOptions defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final com.google.protobuf.c0_2 c() {
        return k();
    }

    @Override
    public final com.google.protobuf.w_2 d() {
        return q();
    }

    @Override
    public final com.google.protobuf.w_2 e() {
        return v();
    }

    @Override
    public final Object i(int methodId, com.google.protobuf.c0_2 argument) {
        switch (methodId - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new i1_2(DEFAULT_INSTANCE, "", new Object[0]);
            case 3:
                return new ExtendableOptions();
            case 4:
                return new Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                synchronized (ExtendableOptions.class) {
                    if (PARSER == null) {
                        PARSER = new com.google.protobuf.x_2(DEFAULT_INSTANCE);
                    }
                    return PARSER;
                }
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends com.google.protobuf.w_2 implements y0_2 {
        public Builder(com.google.protobuf.c0_2 defaultInstance) {
            super(defaultInstance);
        }

        @Override
        public final com.google.protobuf.c0_2 a() {
            return d();
        }

        @Override
        public final Object clone() {
            return g_4();
        }

        @Override
        public final com.google.protobuf.a_2 e() {
            return f_3();
        }
    }
}
