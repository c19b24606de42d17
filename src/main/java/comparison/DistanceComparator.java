// R8's merged comparator lambda that orders a quad's corners by their angle around the centroid (clockwise on
// screen, where y grows downwards).
package comparison;

import app.vision.Vec;
import java.util.Comparator;

public final class DistanceComparator implements Comparator<Object> {
    public final int kind;
    public final Vec centroid;

    public DistanceComparator(int kind, Vec centroid) {
        this.kind = kind;
        this.centroid = centroid;
    }

    @Override
    public int compare(Object first, Object second) {
        return Double.compare(angleOf((Vec) first), angleOf((Vec) second));
    }

    private double angleOf(Vec point) {
        return Math.atan2(point.y - centroid.y, point.x - centroid.x);
    }
}
