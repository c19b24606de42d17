/*
 * Immutable result holding a quad list, which may be null, and its QuadDebug data, compared and
 * hashed over both fields.
 */
package app.vision;

import java.util.List;

public final class QuadFitResult {
    public final List quad;
    public final QuadDebug debug;

    public QuadFitResult(final List quad, final QuadDebug debug) {
        // getClass() on null throws NullPointerException, so debug must be non-null, while quad is
        // allowed to be null.
        debug.getClass();
        this.quad = quad;
        this.debug = debug;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuadFitResult)) {
            return false;
        }
        final QuadFitResult quadFitResult = (QuadFitResult)o;
        return s9.h_2.a(this.quad, quadFitResult.quad) && s9.h_2.a(this.debug, quadFitResult.debug);
    }

    @Override
    public final int hashCode() {
        final List quad = this.quad;
        // A null quad contributes 0, so the hash becomes 31 * 0 + debug.hashCode() and does not
        // fail on the null quad the constructor accepts.
        int hashCode = 0;
        if (quad == null) {
            hashCode = 0;
        }
        else {
            hashCode = quad.hashCode();
        }
        return this.debug.hashCode() + hashCode * 31;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("QuadFit(quad=");
        sb.append(this.quad);
        sb.append(", debug=");
        sb.append(this.debug);
        sb.append(')');
        return sb.toString();
    }
}
