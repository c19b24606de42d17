/*
 * Immutable value holding a rectangle, given by its left, top, right and bottom edges, plus a
 * confidence score, with value-based equality, hashing and a readable text form. The constructor
 * stores the edges as given, so any ordering between them is up to the caller.
 */
package app.vision;

public final class ArrowImpactDetection {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;
    public final double confidence;

    public ArrowImpactDetection(double left, double top, double right, double bottom, double confidence) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.confidence = confidence;
    }

    /**
     * Overrides Object.equals even without the annotation; each double is compared with
     * Double.compare, so NaN fields match each other while 0.0 and -0.0 do not.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ArrowImpactDetection)) {
            return false;
        }
        ArrowImpactDetection otherDetection = (ArrowImpactDetection) other;
        if (Double.compare(this.left, otherDetection.left) != 0) {
            return false;
        }
        if (Double.compare(this.top, otherDetection.top) != 0) {
            return false;
        }
        if (Double.compare(this.right, otherDetection.right) != 0) {
            return false;
        }
        if (Double.compare(this.bottom, otherDetection.bottom) != 0) {
            return false;
        }
        if (Double.compare(this.confidence, otherDetection.confidence) != 0) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Standard multiply-by-31 chain in the field order left, top, right, bottom, confidence;
        // it reads the same fields as equals, so equal detections always get equal hashes.
        int hash = Double.hashCode(this.left) * 31;
        
        hash = hash + Double.hashCode(this.top);
        hash = hash * 31;
        
        hash = hash + Double.hashCode(this.right);
        hash = hash * 31;
        
        hash = hash + Double.hashCode(this.bottom);
        hash = hash * 31;
        
        hash = hash + Double.hashCode(this.confidence);
        return hash;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("ArrowImpactDetection(left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append(", confidence=");
        sb.append(this.confidence);
        sb.append(')');
        return sb.toString();
    }
}
