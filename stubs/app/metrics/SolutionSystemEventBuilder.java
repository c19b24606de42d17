// protobuf-lite generated Builder of SolutionSystemEvent (MediaPipe telemetry), in the form of the other builders beside it.
package app.metrics;

import com.google.protobuf.y0_2;

public final class SolutionSystemEventBuilder extends com.google.protobuf.w_2 implements y0_2 {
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

    public SolutionSystemEventBuilder(com.google.protobuf.c0_2 defaultInstance) {
        super(defaultInstance);
    }
}
