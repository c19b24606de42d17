/*
 * Defines a message holding one enum-valued error code, stored as an int next to a presence bit
 * field. The runtime drives it through i, whose case 2 lists the fields bitField0_ and errorCode_
 * plus the verifier used to check enum numbers. New instances, the builder, the shared default and
 * the parser all come from that switch. A static block creates DEFAULT_INSTANCE once when the
 * class loads, and the parser is built lazily from it.
 */
package app.metrics;

import codec.CodecStateMapper;
import app.quirk.CollectionFactory;
import com.google.protobuf.e1_2;
import com.google.protobuf.i1_2;

public final class ErrorReport
        extends com.google.protobuf.c0_2 {
    private int bitField0_;
    public static final int ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * Holds the enum's numeric value, not the enum object; the runtime reads and writes it through
     * the field name listed in case 2.
     */
    private int errorCode_;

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
                return new i1_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "errorCode_", EnumVerifiers.errorCodeVerifier});
            case 3:
                return new ErrorReport();
            case 4:
                return new ExecutionReportLiteBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile PARSER is read once without the lock and
                // then re-read under the class lock, so two racing threads build only one parser
                // and later calls skip synchronization.
                e1_2 parser = PARSER;
                if (parser == null) {
                    synchronized (ErrorReport.class) {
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

    private static final ErrorReport DEFAULT_INSTANCE;

    static {
        ErrorReport newProto = new ErrorReport();
        DEFAULT_INSTANCE = newProto;
        com.google.protobuf.c0_2.t(ErrorReport.class, newProto);
    }

    private static volatile e1_2 PARSER;
}
