/*
 * Immutable ellipse description holding a centre, a width, a height and a rotation angle, with a
 * copy helper that overrides chosen fields and value-based equality and hashing. EllipseScorer
 * halves width and height to get the drawn semi-axes.
 */
package app.vision;

public final class EllipseParams {
    public final double centerX;
    public final double centerY;
    public final double width;
    public final double height;
    public final double angle;

    public EllipseParams(double centerX, double centerY, double width, double height, double angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    // Synthetic copy generated for data classes
    public static EllipseParams copy(EllipseParams ellipseParams, double centerXNew, double centerYNew,
            double widthNew, double heightNew, double angleNew, int mask) {
        // A set bit keeps the existing value and ignores that argument: 0x1 centerX, 0x2 centerY,
        // 0x4 width, 0x8 height, 0x10 angle. With mask 0x1D, every bit except 0x2, only centerYNew
        // is used, so the copy moves vertically and keeps the rest.
        if ((mask & 0x1) != 0) {
            centerXNew = ellipseParams.centerX;
        }
        if ((mask & 0x2) != 0) {
            centerYNew = ellipseParams.centerY;
        }
        if ((mask & 0x4) != 0) {
            widthNew = ellipseParams.width;
        }
        if ((mask & 0x8) != 0) {
            heightNew = ellipseParams.height;
        }
        if ((mask & 0x10) != 0) {
            angleNew = ellipseParams.angle;
        }
        // ellipseParams is read only for the set bits, so with mask 0 it may be null; with any bit
        // set it must not be.
        return new EllipseParams(centerXNew, centerYNew, widthNew, heightNew, angleNew);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EllipseParams)) {
            return false;
        }
        EllipseParams otherParams = (EllipseParams) other;
        
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, consistent
        // with Double.hashCode below.
        int compareCenterX = Double.compare(this.centerX, otherParams.centerX);
        if (compareCenterX != 0) {
            return false;
        }
        
        int compareCenterY = Double.compare(this.centerY, otherParams.centerY);
        if (compareCenterY != 0) {
            return false;
        }
        
        int compareWidth = Double.compare(this.width, otherParams.width);
        if (compareWidth != 0) {
            return false;
        }
        
        int compareHeight = Double.compare(this.height, otherParams.height);
        if (compareHeight != 0) {
            return false;
        }
        
        int compareAngle = Double.compare(this.angle, otherParams.angle);
        return compareAngle == 0;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the same order equals checks them, with the running result
        // multiplied by 31 at each step.
        int result = Double.hashCode(this.centerX);
        result = Double.hashCode(this.centerY) + result * 31;
        result = Double.hashCode(this.width) + result * 31;
        result = Double.hashCode(this.height) + result * 31;
        return Double.hashCode(this.angle) + result * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Test4EllipseParams(centerX=");
        sb.append(this.centerX);
        sb.append(", centerY=");
        sb.append(this.centerY);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", angle=");
        sb.append(this.angle);
        sb.append(')');
        return sb.toString();
    }
}
