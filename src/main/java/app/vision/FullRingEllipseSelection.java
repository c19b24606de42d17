/*
 * Value recording a chosen candidate and its scaling to an outer ellipse. It holds the candidate's
 * key, label, fit and ratio, the scale factor, the source ellipse, and the resulting outer ellipse
 * with its radius. The class only stores these; it computes nothing from them. Every field takes
 * part in equals, hashCode and toString.
 */
package app.vision;

import helpers.BuilderUtil;
import runtime.Equality;
import hashing.FieldHashes;
import geometry.Ellipse;

public final class FullRingEllipseSelection {
    public final String key;
    public final String label;
    public final EllipseFitResult sourceFit;
    public final double sourceRatio;
    /**
     * Factor relating sourceEllipse to outerEllipse; this class stores it but never applies it.
     */
    public final double scaleToOuter;
    public final Ellipse sourceEllipse;
    public final Ellipse outerEllipse;
    /**
     * Radius stored with outerEllipse; it takes part in equality as a separate field.
     */
    public final double outerRadius;

    public FullRingEllipseSelection(String key, String label, EllipseFitResult sourceFit, double sourceRatio, double scaleToOuter, Ellipse sourceEllipse, Ellipse outerEllipse, double outerRadius) {
        this.key = key;
        this.label = label;
        this.sourceFit = sourceFit;
        this.sourceRatio = sourceRatio;
        this.scaleToOuter = scaleToOuter;
        this.sourceEllipse = sourceEllipse;
        this.outerEllipse = outerEllipse;
        this.outerRadius = outerRadius;
    }

    public final double getSourceRatio() {
        return this.sourceRatio;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FullRingEllipseSelection)) {
            return false;
        }
        FullRingEllipseSelection fullRingEllipseSelection = (FullRingEllipseSelection) obj;
        // All three doubles compare with Double.compare, so NaN matches NaN and 0.0 differs from
        // -0.0. sourceEllipse goes through Equality.equal, and the other object fields use their
        // own equals.
        return this.key.equals(fullRingEllipseSelection.key) && this.label.equals(fullRingEllipseSelection.label) && this.sourceFit.equals(fullRingEllipseSelection.sourceFit) && Double.compare(this.sourceRatio, fullRingEllipseSelection.sourceRatio) == 0 && Double.compare(this.scaleToOuter, fullRingEllipseSelection.scaleToOuter) == 0 && Equality.equal(this.sourceEllipse, fullRingEllipseSelection.sourceEllipse) && this.outerEllipse.equals(fullRingEllipseSelection.outerEllipse) && Double.compare(this.outerRadius, fullRingEllipseSelection.outerRadius) == 0;
    }

    public final int hashCode() {
        // Hash order is key, label, sourceFit, then sourceRatio and scaleToOuter via mixDouble.
        // sourceEllipse and outerEllipse follow, each with multiplier 31, and the Double.hashCode
        // of outerRadius is added last.
        return Double.hashCode(this.outerRadius) + ((this.outerEllipse.hashCode() + ((this.sourceEllipse.hashCode() + BuilderUtil.mixDouble(this.scaleToOuter, BuilderUtil.mixDouble(this.sourceRatio, (this.sourceFit.hashCode() + FieldHashes.mixString(this.label, this.key.hashCode() * 31, 31)) * 31, 31), 31)) * 31)) * 31);
    }

    public final String toString() {
        return "FullRingEllipseSelection(key=" + this.key + ", label=" + this.label + ", sourceFit=" + this.sourceFit + ", sourceRatio=" + this.sourceRatio + ", scaleToOuter=" + this.scaleToOuter + ", sourceEllipse=" + this.sourceEllipse + ", outerEllipse=" + this.outerEllipse + ", outerRadius=" + this.outerRadius + ")";
    }
}
