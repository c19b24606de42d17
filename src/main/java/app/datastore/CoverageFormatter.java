package app.datastore;

import app.vision.StabilityDiagnostics;
import kotlin.jvm.functions.Function1;

/**
 * The app's merged joinToString transforms; {@code kind} picks how one element is written.
 */
public final class CoverageFormatter implements Function1<Object, CharSequence> {
    public final int kind;
    public final Object owner;

    public CoverageFormatter(int kind) {
        this(kind, null);
    }

    public CoverageFormatter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final CharSequence invoke(Object element) {
        switch (this.kind) {
            case 9:
                // CrashReportHandler: one stack frame, written as the camera events write theirs.
                return StabilityDiagnostics.formatFrame((StackTraceElement) element);
            default:
                throw new IllegalStateException("Unknown CoverageFormatter kind " + this.kind);
        }
    }
}
