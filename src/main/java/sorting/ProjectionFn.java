// R8's merged class of the recognition's sort orders (Kotlin compareBy lambdas), picked by kind.
package sorting;

import app.vision.AngleTiming;
import app.vision.ArrowImpactDetection;
import app.vision.DetectedEdge;
import app.vision.EllipseEvaluation;
import app.vision.EllipseSearchCandidate;
import app.vision.IndependentTangentCandidate;
import app.vision.RingCandidate;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;
import tuples.Pair;

public class ProjectionFn implements Comparator<Object> {
    public final int kind;

    public ProjectionFn(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 3:
                // Slowest angle first.
                return Long.compare(((AngleTiming) second).durationMs, ((AngleTiming) first).durationMs);
            case 4:
                // Largest ring candidate first, so each cluster is anchored on its largest ring.
                return Double.compare(((RingCandidate) second).area, ((RingCandidate) first).area);
            case 5:
                // Most confident impact first.
                return Double.compare(((ArrowImpactDetection) second).confidence, ((ArrowImpactDetection) first).confidence);
            case 6:
                // Stages in the order they were reached (the pair's second slot is its nano time).
                return ComparisonsKt.compareValues((Comparable) ((Pair) first).second, (Comparable) ((Pair) second).second);
            case 7:
            case 9:
                // Inside to outside along the profile.
                return ComparisonsKt.compareValues(((DetectedEdge) first).distance, ((DetectedEdge) second).distance);
            case 8:
                // Best tangent score first.
                return Double.compare(((IndependentTangentCandidate) second).score, ((IndependentTangentCandidate) first).score);
            default: {
                // Smaller xorArea first; on a tie the larger intersectionArea.
                EllipseEvaluation a = ((EllipseSearchCandidate) first).evaluation;
                EllipseEvaluation b = ((EllipseSearchCandidate) second).evaluation;
                int byXor = Integer.compare(a.xorArea, b.xorArea);
                return byXor != 0 ? byXor : Integer.compare(b.intersectionArea, a.intersectionArea);
            }
        }
    }
}
