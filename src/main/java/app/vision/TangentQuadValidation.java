/*
 * Immutable result of validating a tangent quadrilateral. It holds a validity flag, an optional
 * minimum interior angle in degrees and an optional rejection reason, with value-based equals,
 * hashCode and toString.
 */
package app.vision;

import checks.ValueUtils;

public final class TangentQuadValidation {
    public final boolean isValid;

    public final Double minimumInteriorAngleDeg;

    public final String rejectionReason;

    /**
     * Mask constructor: bit 2 forces the angle to null and bit 4 forces the reason to null,
     * whatever was passed. Mask 6 clears both, and isValid is always kept as given.
     */
    public TangentQuadValidation(
        boolean isValid,
        Double minimumInteriorAngleDeg,
        String rejectionReason,
        int defaultsMask
    ) {
        this(
            isValid,
            (defaultsMask & 2) != 0 ? null : minimumInteriorAngleDeg,
            (defaultsMask & 4) != 0 ? null : rejectionReason
        );
    }
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other instanceof TangentQuadValidation value) {
            return isValid == value.isValid && ValueUtils.areEqual(minimumInteriorAngleDeg, value.minimumInteriorAngleDeg) && ValueUtils.areEqual(rejectionReason, value.rejectionReason);
        } else {
            return false;
        }
    }

    public final int hashCode() {
        // Each null field adds 0 to the 31-based combination, so a missing angle or reason still
        // yields a stable hash.
        return (31 * (31 * Boolean.hashCode(isValid) + (minimumInteriorAngleDeg == null ? 0 : minimumInteriorAngleDeg.hashCode())) + (rejectionReason == null ? 0 : rejectionReason.hashCode()));
    }

    public final String toString() {
        return "IndependentTangentQuadValidation(isValid=" + isValid + ", minimumInteriorAngleDeg=" + minimumInteriorAngleDeg + ", rejectionReason=" + rejectionReason + ")";
    }

    public TangentQuadValidation(boolean isValid, Double minimumInteriorAngleDeg, String rejectionReason) {
        this.isValid = isValid;
        this.minimumInteriorAngleDeg = minimumInteriorAngleDeg;
        this.rejectionReason = rejectionReason;
    }
}
