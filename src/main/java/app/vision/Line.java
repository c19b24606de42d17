/*
 * Holds three double coefficients a, b and c of a line as an immutable value. Equality and hashing
 * are consistent with each other because both work from the exact double values.
 */
package app.vision;

import helpers.BuilderUtil;

public final class Line {
    public final double coefficientA;

    public final double coefficientB;

    public final double coefficientC;

    public Line(double coefficientA, double coefficientB, double coefficientC) {
        super();
        this.coefficientA = coefficientA;
        this.coefficientB = coefficientB;
        this.coefficientC = coefficientC;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Line)) {
            return false;
        }
        final Line that = (Line) other;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        // Double.hashCode follows the same rule.
        if (Double.compare(this.coefficientA, that.coefficientA) != 0) {
            return false;
        }
        if (Double.compare(this.coefficientB, that.coefficientB) != 0) {
            return false;
        }
        else return Double.compare(this.coefficientC, that.coefficientC) == 0;
    }

    @Override
    public int hashCode() {
        // a is multiplied by 31, b is mixed through BuilderUtil.mixDouble, and c is added last.
        int result = Double.hashCode(coefficientA) * 31;
        result = BuilderUtil.mixDouble(coefficientB, result, 31);
        return Double.hashCode(coefficientC) + result;
    }

    @Override
    public String toString() {
        return "Line(a=" + this.coefficientA + ", b=" + this.coefficientB + ", c=" + this.coefficientC + ")";
    }
}
