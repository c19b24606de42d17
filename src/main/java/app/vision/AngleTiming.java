/*
 * Immutable value pairing an angle in degrees with a duration in milliseconds, compared and hashed
 * by value so equal pairs collapse in sets and act as equal map keys.
 */
package app.vision;

public final class AngleTiming {
    public final double angleDeg;
    public final long durationMs;

    public AngleTiming(double angleDeg, long durationMs) {
        this.angleDeg = angleDeg;
        this.durationMs = durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AngleTiming)) return false;
        
        AngleTiming that = (AngleTiming) o;
        // Double.compare rather than == makes NaN equal to NaN and tells 0.0 from -0.0, which
        // matches Double.hashCode, so equal objects always hash alike.
        int cmp = Double.compare(this.angleDeg, that.angleDeg);
        if (cmp != 0) return false;
        
        if (this.durationMs != that.durationMs) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.angleDeg) * 31;
        return Long.hashCode(this.durationMs) + result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AngleTiming(angleDeg=");
        sb.append(this.angleDeg);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(')');
        return sb.toString();
    }
}
