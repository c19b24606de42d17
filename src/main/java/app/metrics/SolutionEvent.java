/*
 * Defines an event message with two enum fields, a solution name and an event name, plus a oneof
 * of event details. The active oneof member is held as an Object in eventDetails_ and identified
 * by eventDetailsCase_. Enum setters store the numeric value and set a presence bit, while oneof
 * setters replace eventDetails_ and record the member's field number as the case. The runtime
 * obtains the field layout, instances, builder, default and parser from i.
 */
package app.metrics;

import codec.CodecStateMapper;
import app.quirk.CollectionFactory;
import com.google.protobuf.e1_2;
import com.google.protobuf.i1_2;

public final class SolutionEvent
        extends com.google.protobuf.c0_2 {
    private int bitField0_;
    public static final int SOLUTION_NAME_FIELD_NUMBER = 1;
    private int solutionName_;
    public static final int EVENT_NAME_FIELD_NUMBER = 2;
    private int eventName_;
    public static final int SESSION_START_FIELD_NUMBER = 3;

    private Object eventDetails_;
    public static final int INVOCATION_REPORT_FIELD_NUMBER = 4;

    /**
     * Zero means no oneof member is set; otherwise it equals the field number of the member stored
     * in eventDetails_, for example 4 after setInvocationReport.
     */
    private int eventDetailsCase_ = 0;
    public static final int SESSION_END_FIELD_NUMBER = 5;
    public static final int ERROR_DETAILS_FIELD_NUMBER = 6;
    public static final int SESSION_CLONE_FIELD_NUMBER = 7;

    /**
     * Stores the Scheduler's number in solutionName_ and sets bit 0x1; eventName_ uses bit 0x2, so
     * setting both yields bitField0_ 0x3.
     */
    public static void setSolutionName(SolutionEvent i, Scheduler v) {
        i.getClass();
        i.solutionName_ = v.number;
        i.bitField0_ |= 0x00000001;
    }

    public static void setEventName(SolutionEvent i, EventName v) {
        i.getClass();
        i.eventName_ = v.number;
        i.bitField0_ |= 0x00000002;
    }

    /**
     * Oneof setters leave bitField0_ untouched, because presence is carried by eventDetailsCase_
     * alone; calling setSessionEnd after this overwrites eventDetails_ and replaces case 3 with 5.
     */
    public static void setSessionStart(SolutionEvent i, GraphInitEvent v) {
        i.getClass();
        i.eventDetails_ = v;
        i.eventDetailsCase_ = 3;
    }

    public static void setInvocationReport(SolutionEvent i, InvocationStats v) {
        i.getClass();
        i.eventDetails_ = v;
        i.eventDetailsCase_ = 4;
    }

    public static void setSessionEnd(SolutionEvent i, ExecutionReport v) {
        i.getClass();
        i.eventDetails_ = v;
        i.eventDetailsCase_ = 5;
    }

    public static SolutionEventBuilder newBuilder() {
        return (SolutionEventBuilder) DEFAULT_INSTANCE.h();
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
                // The oneof value and case fields come first, then the bit field, then each enum
                // field followed by its verifier, then the five oneof member classes, of which the
                // first three match the types the setters store for cases 3, 4 and 5.
                return new i1_2(DEFAULT_INSTANCE, "",
                        new Object[]{"eventDetails_", "eventDetailsCase_", "bitField0_",
                        "solutionName_", EnumVerifiers.solutionNameVerifier, "eventName_", EnumVerifiers.eventNameVerifier,
                        GraphInitEvent.class, InvocationStats.class, ExecutionReport.class,
                        ErrorReport.class, GraphInitDetails.class});
            case 3:
                return new SolutionEvent();
            case 4:
                return new SolutionEventBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                e1_2 parser = PARSER;
                if (parser == null) {
                    synchronized (SolutionEvent.class) {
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

    private static final SolutionEvent DEFAULT_INSTANCE;

    static {
        SolutionEvent newProto = new SolutionEvent();
        DEFAULT_INSTANCE = newProto;
        com.google.protobuf.c0_2.t(SolutionEvent.class, newProto);
    }

    private static volatile e1_2 PARSER;
}
