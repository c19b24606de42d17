/*
 * Defines a message with an enum input-data type and a long count, each tracked by its own bit in
 * bitField0_. The static setters write fields straight onto an instance and set the matching bit.
 * newBuilder returns an InputDataBuilder taken from the shared DEFAULT_INSTANCE. The runtime
 * queries i for the field layout, new instances, the builder and a lazily created parser.
 */
package app.metrics;

import codec.CodecStateMapper;
import app.quirk.CollectionFactory;
import com.google.protobuf.e1_2;
import com.google.protobuf.i1_2;

public final class InputData
        extends com.google.protobuf.c0_2 {
    private int bitField0_;
    public static final int INPUT_DATA_TYPE_FIELD_NUMBER = 1;
    private int inputDataType_;
    public static final int COUNT_FIELD_NUMBER = 2;
    private long count_;

    /**
     * Stores v.number and sets bit 0x1; getClass throws NullPointerException on a null message,
     * and a null v fails at v.number before anything is written.
     */
    public static void setInputDataType(InputData i, InputDataType v) {
        i.getClass();
        i.inputDataType_ = v.number;
        i.bitField0_ |= 0x00000001;
    }

    /**
     * Any value, zero included, is marked present by bit 0x2, so bitField0_ becomes 0x3 once both
     * setters have run.
     */
    public static void setCount(InputData i, long v) {
        i.bitField0_ |= 0x00000002;
        i.count_ = v;
    }

    public static InputDataBuilder newBuilder() {
        return (InputDataBuilder) DEFAULT_INSTANCE.h();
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

    // Answers the protobuf-lite runtime's requests, selected by method ordinal.
    @Override
    public final Object i(int methodId, com.google.protobuf.c0_2 argument) {
        switch (CodecStateMapper.ordinalOf(methodId)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // Field names appear in the order the runtime reads them, with the enum verifier
                // placed right after inputDataType_ and none after the long count_.
                return new i1_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "inputDataType_", EnumVerifiers.inputDataTypeVerifier, "count_"});
            case 3:
                return new InputData();
            case 4:
                return new InputDataBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                e1_2 parser = PARSER;
                if (parser == null) {
                    synchronized (InputData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.x_2(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                CollectionFactory.throwUnsupported();
                return null;
        }
    }

    private static final InputData DEFAULT_INSTANCE;

    static {
        InputData newProto = new InputData();
        DEFAULT_INSTANCE = newProto;
        com.google.protobuf.c0_2.t(InputData.class, newProto);
    }

    private static volatile e1_2 PARSER;
}
