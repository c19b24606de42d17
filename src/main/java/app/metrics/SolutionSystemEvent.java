/*
 * Defines a message that pairs a SystemInfo with a SolutionEvent, each a nested message with its
 * own bit in bitField0_. Callers fill an instance through the static setters or start from
 * newBuilder. The runtime reads the two fields by the names listed in i case 2. DEFAULT_INSTANCE
 * is created when the class loads, and the parser is made from it on first request.
 */
package app.metrics;

import codec.CodecStateMapper;
import app.quirk.CollectionFactory;
import com.google.protobuf.e1_2;
import com.google.protobuf.i1_2;

public final class SolutionSystemEvent
        extends com.google.protobuf.c0_2 {
    private int bitField0_;
    public static final int SYSTEM_INFO_FIELD_NUMBER = 1;
    private SystemInfo systemInfo_;
    public static final int SOLUTION_EVENT_FIELD_NUMBER = 2;
    private SolutionEvent solutionEvent_;

    /**
     * Both i and v pass a getClass null check before any write, so a null SystemInfo throws and
     * leaves the message unchanged; on success bit 0x1 is set.
     */
    public static void setSystemInfo(SolutionSystemEvent i, SystemInfo v) {
        i.getClass();
        v.getClass();
        i.systemInfo_ = v;
        i.bitField0_ |= 0x00000001;
    }

    /**
     * Only i is null-checked here, so a null v is stored and bit 0x2 is still set.
     */
    public static void setSolutionEvent(SolutionSystemEvent i, SolutionEvent v) {
        i.getClass();
        i.solutionEvent_ = v;
        i.bitField0_ |= 0x00000002;
    }

    public static SolutionSystemEventBuilder newBuilder() {
        return (SolutionSystemEventBuilder) DEFAULT_INSTANCE.h();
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
                return new i1_2(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "systemInfo_", "solutionEvent_"});
            case 3:
                return new SolutionSystemEvent();
            case 4:
                return new SolutionSystemEventBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                e1_2 parser = PARSER;
                // The lock is taken only while PARSER is still null; the second read inside it
                // keeps a thread that lost the race from replacing the parser another thread
                // already published.
                if (parser == null) {
                    synchronized (SolutionSystemEvent.class) {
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

    private static final SolutionSystemEvent DEFAULT_INSTANCE;

    static {
        SolutionSystemEvent newProto = new SolutionSystemEvent();
        DEFAULT_INSTANCE = newProto;
        com.google.protobuf.c0_2.t(SolutionSystemEvent.class, newProto);
    }

    private static volatile e1_2 PARSER;
}
