/*
 * Message class for run statistics: a mode number, four long values for average and peak pipeline
 * latency, elapsed time and dropped count, and a repeated list of InputData entries. Each static
 * setter writes one field and ORs a distinct bit into bitField0_. addInvocationCount appends to
 * the list, first replacing the starting list when its check calls for it. The runtime reaches the
 * class through i, and newBuilder returns the builder type that case 4 of i creates.
 */
package app.metrics;

import app.quirk.CollectionFactory;
import com.google.protobuf.e1_2;
import com.google.protobuf.h1_2;
import com.google.protobuf.i1_2;
import recording.CodecStateMapper;

public final class InvocationStats extends com.google.protobuf.c0_2 {
  private int bitField0_;
  public static final int MODE_FIELD_NUMBER = 1;
  private int mode_;

  public static final int PIPELINE_AVERAGE_LATENCY_MS_FIELD_NUMBER = 4;
  private long pipelineAverageLatencyMs_;

  public static final int PIPELINE_PEAK_LATENCY_MS_FIELD_NUMBER = 5;
  private long pipelinePeakLatencyMs_;

  public static final int ELAPSED_TIME_MS_FIELD_NUMBER = 6;
  private long elapsedTimeMs_;

  public static final int DROPPED_FIELD_NUMBER = 7;
  private long dropped_;

  public static final int INVOCATION_COUNT_FIELD_NUMBER = 8;

  /**
   * Every new instance starts with the same object read from h1_2.r, which is why
   * addInvocationCount checks the list before appending.
   */
  private com.google.protobuf.h0_2 invocationCount_ =
      h1_2.r;

  @Override
  public final Object i(
      int methodToInvoke, com.google.protobuf.c0_2 arg0) {
    // Requests of the message runtime, dispatched by index.
    switch (CodecStateMapper.ordinal(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2: {
          // InputData.class follows "invocationCount_" and names the type of the entries that
          // addInvocationCount appends. RtspResponse.VERIFIER follows "mode_", as in the other
          // messages.
          Object[] objects = new Object[] {
            "bitField0_",
            "mode_",
            RtspResponse.VERIFIER,
            "pipelineAverageLatencyMs_",
            "pipelinePeakLatencyMs_",
            "elapsedTimeMs_",
            "dropped_",
            "invocationCount_",
            InputData.class,
          };
          String info =
              "";
          return new i1_2(DEFAULT_INSTANCE, info, objects);
      }
      case 3: {
          return new InvocationStats();
      }
      case 4: {
          return new SolutionEventAltBuilder(DEFAULT_INSTANCE);
      }
      case 5: {
          return DEFAULT_INSTANCE;
      }
      case 6: {
          e1_2 parser = PARSER;
          // Double-checked creation: the class lock and the recheck build the parser once, and the
          // volatile field makes it visible to other threads.
          if (parser == null) {
            synchronized (InvocationStats.class) {
              parser = PARSER;
              if (parser == null) {
                PARSER =
                    parser = new com.google.protobuf.x_2(DEFAULT_INSTANCE);
              }
            }
          }
          return parser;
      }
    }
    // Ordinals without a case end here; the return exists only for the compiler.
    CollectionFactory.throwUnsupported();
    return null;
  }

  private static volatile e1_2 PARSER;

  public static SolutionEventAltBuilder newBuilder() {
    // The cast matches the SolutionEventAltBuilder returned by case 4 of i.
    return (SolutionEventAltBuilder) DEFAULT_INSTANCE.h();
  }

  /**
   * Here the default instance is made in the field initializer, which runs before the static block
   * below, so it exists when c0_2.t receives it.
   */
  private static final InvocationStats DEFAULT_INSTANCE = new InvocationStats();

  static {
    com.google.protobuf.c0_2.t(InvocationStats.class, DEFAULT_INSTANCE);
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

  public static void setMode(InvocationStats builder, ProcessingMode mode) {
    // A null mode throws NullPointerException here, so bit 0x1 is never set for a failed call.
    builder.mode_ = mode.number;
    builder.bitField0_ |= 0x1;
  }

  public static void setPipelineAverageLatencyMs(InvocationStats builder, long value) {
    // Bit layout: average 0x2, peak 0x4, elapsed 0x8, dropped 0x10. Setting all five fields leaves
    // bitField0_ at 0x1F (31). Values are stored unchecked, so zero and negative values are kept
    // as given.
    builder.bitField0_ |= 0x2;
    builder.pipelineAverageLatencyMs_ = value;
  }

  public static void setPipelinePeakLatencyMs(InvocationStats builder, long value) {
    builder.bitField0_ |= 0x4;
    builder.pipelinePeakLatencyMs_ = value;
  }

  public static void setElapsedTimeMs(InvocationStats builder, long value) {
    builder.bitField0_ |= 0x8;
    builder.elapsedTimeMs_ = value;
  }

  public static void setDropped(InvocationStats builder, long value) {
    builder.bitField0_ |= 0x10;
    builder.dropped_ = value;
  }

  public static void addInvocationCount(
      InvocationStats builder, InputData value) {
    com.google.protobuf.h0_2 tmp = builder.invocationCount_;
    // Copy into a mutable list before adding.
    if (!((com.google.protobuf.b_2) tmp).o) {
      builder.invocationCount_ = com.google.protobuf.c0_2.p(tmp);
    }
    // The append goes through builder.invocationCount_ rather than tmp, so it reaches the
    // replacement list when one was just stored. The value, null included, is passed to add as
    // given.
    builder.invocationCount_.add(value);
  }
}
