/*
 * A named segment region defined by start and end points, plus a separately stored center, with
 * helpers for the segment's length and unit direction. center is not derived from start and end
 * here, so callers must keep it consistent.
 */
package app.vision;

import checks.ValueUtils;

public final class LineCaliperRoi {
    public final Vec start;

    public final Vec end;

    public final Vec center;

    public final String name;

    public LineCaliperRoi(Vec start, Vec end, Vec center, String name) {
        super();
        this.start = start;
        this.end = end;
        this.center = center;
        this.name = name;
    }

    public final double getLength() {
        // Euclidean length of end minus start via Math.hypot. For example, start (0,0) and end
        // (3,4) give 5.
        Vec vector = this.end.minus(this.start);
        return Math.hypot(vector.x, vector.y);
    }

    public final Vec getUnitDirection() {
        Vec vector = this.end.minus(this.start);
        double length = Math.hypot(vector.x, vector.y);
        // Segments shorter than 1e-6 fall back to direction (1,0) to avoid dividing by a near-zero
        // length. Otherwise the vector is scaled by 1/length, so (3,4) becomes (0.6, 0.8).
        return length < 0.000001d ? new Vec(1d, 0d) : vector.scale(1d / length);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof LineCaliperRoi) {
            final LineCaliperRoi that = (LineCaliperRoi) other;
            return ValueUtils.equal(this.start, that.start) && ValueUtils.equal(this.end, that.end) && this.center.equals(that.center) && ValueUtils.equal(this.name, that.name);

        }
        else return false;
    }

    @Override
    public int hashCode() {
        // All four fields are dereferenced here, so none may be null for hashing.
        int result = start.hashCode();
        result = result * 31 + end.hashCode();
        result = result * 31 + center.hashCode();
        result = result * 31 + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("LineCaliperRoi(start=").append(this.start).append(", end=").append(this.end).append(", center=").append(this.center).append(", name=").append(this.name).append(")").toString();
    }
}
