/*
 * Holds a centre point with a median radius and an outer radius as an immutable value with
 * equality over all three.
 */
package app.vision;

import helpers.BuilderUtil;

public final class RobustCenter {
    public final Vec center;
    public final double medianRadius;
    public final double outerRadius;

    public RobustCenter(Vec vec, double medianRadius, double outerRadius) {
        this.center = vec;
        this.medianRadius = medianRadius;
        this.outerRadius = outerRadius;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RobustCenter)) return false;
        RobustCenter that = (RobustCenter) other;
        // Radii are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches the Double.hashCode used for outerRadius.
        return this.center.equals(that.center)
                && Double.compare(this.medianRadius, that.medianRadius) == 0
                && Double.compare(this.outerRadius, that.outerRadius) == 0;
    }

    @Override
    public int hashCode() {
        // The hash folds in center, medianRadius and outerRadius in that order with multiplier 31,
        // adding outerRadius last.
        int h = center.hashCode() * 31;
        int e = BuilderUtil.hashStep(medianRadius, h, 31);
        return Double.hashCode(outerRadius) + e;
    }

    @Override
    public String toString() {
        String b = "RobustCenter(center=" + center + ", medianRadius=" + medianRadius
                + ", outerRadius=" + outerRadius + ")";
        return b;
    }
}
