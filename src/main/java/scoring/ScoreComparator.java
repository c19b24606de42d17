// R8's merged comparator lambdas of the caliper edge search: kind 1 orders profile indices by edge
// strength, strongest first; kind 2 breaks kind 1's ties by the profile distance, innermost first.
package scoring;

import app.vision.CaliperParams;
import java.util.Comparator;
import java.util.List;

public final class ScoreComparator implements Comparator<Object> {
    public final int kind;
    public final Object first;
    public final Object second;

    public ScoreComparator(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public int compare(Object a, Object b) {
        int i = ((Number) a).intValue();
        int j = ((Number) b).intValue();
        if (kind == 1) {
            return Double.compare(strength(j), strength(i));
        }
        int byStrength = ((Comparator<Object>) first).compare(a, b);
        if (byStrength != 0) {
            return byStrength;
        }
        List distances = (List) second;
        return Double.compare(((Number) distances.get(i)).doubleValue(), ((Number) distances.get(j)).doubleValue());
    }

    private double strength(int index) {
        double[] response = (double[]) second;
        return ((CaliperParams) first).outsideToInsideDarkToLight ? response[index] : -response[index];
    }
}
