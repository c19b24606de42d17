/*
 * Three double values labelled center, size and angle, used as an immutable value. Equality uses
 * Double.compare per field, so NaN matches NaN and 0.0 differs from -0.0. This is consistent with
 * the Double.hashCode-based hash.
 */
package app.vision;

import helpers.BuilderUtil;

public final class Test4EllipseSearchStep {
    public final double center;

    public final double size;

    public final double angle;

    public Test4EllipseSearchStep(double center, double size, double angle) {
        super();
        this.center = center;
        this.size = size;
        this.angle = angle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Test4EllipseSearchStep)) return false;
        Test4EllipseSearchStep step = (Test4EllipseSearchStep) other;
        if (Double.compare(this.center, step.center) != 0) return false;
        if (Double.compare(this.size, step.size) != 0) return false;
        if (Double.compare(this.angle, step.angle) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // center is multiplied by 31, size is mixed via BuilderUtil.mixDouble, and angle is added
        // last.
        int result = Double.hashCode(this.center) * 31;
        result = BuilderUtil.mixDouble(this.size, result, 31);
        return Double.hashCode(this.angle) + result;
    }

    @Override
    public String toString() {
        return "Test4EllipseSearchStep(center=" + this.center + ", size=" + this.size + ", angle=" + this.angle + ")";
    }
}
