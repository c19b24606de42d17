/*
 * Message class with three fields: mode_ as an int (field 1), graphName_ starting as an empty
 * string (field 2) and initLatencyMs_ as a long (field 3), next to the presence bits in
 * bitField0_. Its i method serves the message runtime in the same way as the other messages in
 * this package. By request index it returns field metadata, a new instance, a
 * GraphInitDetailsBuilder, the default instance or a parser made on first use. No setters or
 * newBuilder are declared in this class.
 */
package app.metrics;

import app.quirk.CollectionFactory;
import com.google.protobuf.e1_2;
import com.google.protobuf.i1_2;
import recording.CodecStateMapper;

/**
 * Details from initializing one graph.
 */
public final class GraphInitDetails extends com.google.protobuf.c0_2 {
  private int bitField0_;
  
  public static final int MODE_FIELD_NUMBER = 1;

  private int mode_;

  public static final int GRAPH_NAME_FIELD_NUMBER = 2;

  private String graphName_ = "";

  public static final int INIT_LATENCY_MS_FIELD_NUMBER = 3;

  private long initLatencyMs_;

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
          // RtspResponse.VERIFIER sits directly after "mode_" in this array, and the other names
          // follow in declaration order; keep that position if fields are added or reordered.
          Object[] objects = new Object[] {
            "bitField0_",
            "mode_",
            RtspResponse.VERIFIER,
            "graphName_",
            "initLatencyMs_",
          };
          String info =
              "";
          return new i1_2(
              DEFAULT_INSTANCE, info, objects);
      }
      case 3: {
          return new GraphInitDetails();
      }
      case 4: {
          return new GraphInitDetailsBuilder(
              DEFAULT_INSTANCE);
      }
      case 5: {
          return DEFAULT_INSTANCE;
      }
      case 6: {
          e1_2 
          parser = PARSER;
          // The parser is built at most once: the unlocked read is the fast path, and the recheck
          // under the class lock stops a second build when two threads both saw null.
          if (parser == null) {
            synchronized (GraphInitDetails.class) {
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
    // Ordinals without a case land here; the return only satisfies the compiler.
    CollectionFactory.throwUnsupported();
    return null;
  }

  private static final GraphInitDetails DEFAULT_INSTANCE;
  static {
    // The instance is assigned before c0_2.t receives it, so DEFAULT_INSTANCE is already set
    // during that call.
    GraphInitDetails defaultInstance = new GraphInitDetails();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.c0_2.t(
      GraphInitDetails.class, defaultInstance);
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
}
