/*
 * Holds three integer areas (xorArea, intersectionArea and ellipseArea) as a value with field-wise
 * equality, hashing and a readable string.
 */
package app.vision;

import helpers.BuilderUtil;
import text.TemplateSupport;

public final class EllipseEvaluation {
    public final int xorArea;
    public final int intersectionArea;
    public final int ellipseArea;

    public EllipseEvaluation(int xorArea, int intersectionArea, int ellipseArea) {
        this.xorArea = xorArea;
        this.intersectionArea = intersectionArea;
        this.ellipseArea = ellipseArea;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EllipseEvaluation)) return false;
        EllipseEvaluation that = (EllipseEvaluation) other;
        // Fields are compared in declaration order and the first mismatch returns false.
        if (this.xorArea != that.xorArea) return false;
        if (this.intersectionArea != that.intersectionArea) return false;
        return this.ellipseArea == that.ellipseArea;
    }

    @Override
    public final int hashCode() {
        // Combines the three fields in order with factor 31, so swapping two values generally
        // changes the hash.
        int hash = Integer.hashCode(this.xorArea) * 31;
        hash = BuilderUtil.hashInt(this.intersectionArea, hash, 31);
        return Integer.hashCode(this.ellipseArea) + hash;
    }

    @Override
    public final String toString() {
        // Produces Test4EllipseEvaluation(xorArea=…, intersectionArea=…, ellipseArea=…) through
        // the template helpers.
        return TemplateSupport.finishInt(TemplateSupport.start("Test4EllipseEvaluation(xorArea=", this.xorArea,
                ", intersectionArea=", this.intersectionArea, ", ellipseArea="), this.ellipseArea, ")");
    }
}
