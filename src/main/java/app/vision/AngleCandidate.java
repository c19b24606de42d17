/*
 * Holds one scored angle result in final fields: an angle in degrees, its score, a quad list, an
 * initQuad list and a QuadDebug, compared and hashed by value.
 */
package app.vision;

import helpers.BuilderUtil;
import checks.Strings;

import java.util.List;

public final class AngleCandidate {
    public final double angleDeg;
    public final double score;
    public final List quad;
    public final List initQuad;
    public final QuadDebug debug;

    public AngleCandidate(double angleDeg, double score, List quad, List initQuad, QuadDebug debug) {
        this.angleDeg = angleDeg;
        this.score = score;
        this.quad = quad;
        this.initQuad = initQuad;
        this.debug = debug;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AngleCandidate)) return false;
        AngleCandidate that = (AngleCandidate) other;
        // Doubles go through Double.compare, so NaN equals NaN and 0.0 differs from -0.0; quad and
        // debug are compared with Strings.areEqual, while initQuad is dereferenced and uses its
        // own equals.
        return Double.compare(angleDeg, that.angleDeg) == 0
                && Double.compare(score, that.score) == 0
                && Strings.areEqual(quad, that.quad)
                && initQuad.equals(that.initQuad)
                && Strings.areEqual(debug, that.debug);
    }

    @Override
    public final int hashCode() {
        // Fields are combined in declaration order with a factor of 31, matching the fields equals
        // checks; a null quad adds 0.
        int hash = Double.hashCode(angleDeg) * 31;
        hash = BuilderUtil.hashDouble(score, hash, 31);
        hash = (hash + (quad == null ? 0 : quad.hashCode())) * 31;
        hash = (hash + initQuad.hashCode()) * 31;
        return debug.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "AngleCandidate(angleDeg=" + angleDeg + ", score=" + score + ", quad=" + quad + ", initQuad=" + initQuad + ", debug=" + debug + ")";
    }
}
