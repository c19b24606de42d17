package app.datastore;

import app.vision.AngleTiming;
import app.vision.StabilityDiagnostics;
import java.util.Locale;
import java.util.Map;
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
            case 10: {
                // TargetCameraView.logTimings: one capture timing in milliseconds.
                Map.Entry entry = (Map.Entry) element;
                return entry.getKey() + "=" + entry.getValue();
            }
            case 12:
                // QuadDetector.describeReason: one side of an unresolved adjacent-angle conflict.
                return String.valueOf(element);
            case 13: {
                // QuadDetector.buildDiagnostics: one side's caliper span coverage.
                Map.Entry entry = (Map.Entry) element;
                return entry.getKey() + "=" + String.format(Locale.US, "%.1f%%", ((Number) entry.getValue()).doubleValue() * 100.0);
            }
            case 14: {
                // QuadDetector.buildDiagnostics: one of the slowest caliper angles.
                AngleTiming timing = (AngleTiming) element;
                return String.format(Locale.US, "%.0f\u5ea6=%dms", timing.angleDeg, timing.durationMs);
            }
            default:
                throw new IllegalStateException("Unknown CoverageFormatter kind " + this.kind);
        }
    }
}
