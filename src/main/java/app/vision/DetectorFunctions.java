package app.vision;

import kotlin.jvm.functions.Function1;

/**
 * R8's merged joinToString transforms of QuadDetector's reports; kind 5 writes one side with its
 * number of tangent candidates.
 */
public final class DetectorFunctions implements Function1<Object, CharSequence> {
    public final Object detector;
    public final QuadDebug debug;
    public final int kind;

    public DetectorFunctions(Object detector, QuadDebug debug, int kind) {
        this.detector = detector;
        this.debug = debug;
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object side) {
        Object count = debug.independentTangentCandidateCountByEdge.get(side);
        return side + "=" + (count != null ? count : 0);
    }
}
