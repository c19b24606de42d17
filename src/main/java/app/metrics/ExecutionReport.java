/*
 * Message class holding one InvocationStats value as field number 2, with its presence marked by
 * bit 0x1 of bitField0_. The message runtime reaches the class through i, which maps each request
 * index to one of these: a constant byte, null, field metadata, a new instance, a builder, the
 * shared default instance or a parser made on first use. Callers start from newBuilder, which goes
 * through the default instance, while the static setInvocationReport writes the field straight
 * into a given message.
 */
package app.metrics;

import app.quirk.CollectionFactory;
import com.google.protobuf.e1_2;
import com.google.protobuf.i1_2;
import recording.CodecStateMapper;

public final class ExecutionReport extends
    com.google.protobuf.c0_2 {
  private int bitField0_;
  public static final int INVOCATION_REPORT_FIELD_NUMBER = 2;
  private InvocationStats invocationReport_;

  @Override
  public final Object i(
      int methodToInvoke, com.google.protobuf.c0_2 arg0) {
    // Requests of the message runtime, dispatched by index.
    switch (CodecStateMapper.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      // Case 2 hands the runtime the default instance together with the names of bitField0_ and
      // the single field, in declaration order.
      case 2: {
          Object[] objects = new Object[] {
            "bitField0_",
            "invocationReport_",
          };
          String info =
              "";
          return new i1_2(
              DEFAULT_INSTANCE, info, objects);
      }
      case 3: {
          return new ExecutionReport();
      }
      case 4: {
          return new ExecutionReportBuilder(
              DEFAULT_INSTANCE);
      }
      case 5: {
          return DEFAULT_INSTANCE;
      }
      case 6: {
          e1_2 
          parser = PARSER;
          // The parser is built at most once: the unlocked read is the fast path, and the second
          // read under the class lock keeps two threads that both saw null from each building one.
          // PARSER being volatile makes the stored reference visible to other threads.
          if (parser == null) {
            synchronized (ExecutionReport.class) {
              parser = PARSER;
              if (parser == null) {
                PARSER =
                    parser =
                        new com.google.protobuf.x_2(
                            DEFAULT_INSTANCE);
              }
            }
          }
          return parser;
      }
    }
    // Any ordinal not handled above ends here; the return after it exists only because the
    // compiler cannot see that the call ends the method.
    CollectionFactory.throwUnsupported();
    return null;
  }

  private static final ExecutionReport DEFAULT_INSTANCE;
  static {
    // The instance is assigned to DEFAULT_INSTANCE before it is passed to c0_2.t, so the field is
    // already set while that call runs.
    ExecutionReport defaultInstance = new ExecutionReport();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.c0_2.t(
      ExecutionReport.class, defaultInstance);
  }

  public static ExecutionReportBuilder newBuilder() {
    return (ExecutionReportBuilder) DEFAULT_INSTANCE.h();
  }

  private static volatile e1_2 
      PARSER;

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

  public static void setInvocationReport(ExecutionReport builder, InvocationStats value) {
    // The bit is ORed in, so calling again replaces the value and keeps bit 0x1 set; a null value
    // is stored as given and still sets the bit.
    builder.invocationReport_ = value;
    builder.bitField0_ |= 0x1;
  }
}
