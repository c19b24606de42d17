// protobuf-lite enum verifier of the running-mode fields, under the name the decompiled message classes use.
package app.metrics;

import java.util.function.IntPredicate;

public final class RtspResponse {
    public static final IntPredicate VERIFIER = number -> EnumVerifiers.hasNumber(ProcessingMode.values(), number);

    private RtspResponse() {
    }
}
