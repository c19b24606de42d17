/*
 * Immutable record of one attempt to build a quad from a list of lines, holding the lines, the raw
 * quad list, its validation result and whether an adjacent-angle constraint passed. Equality and
 * hashing cover all four fields. lines must be non-null, while rawQuad and quadValidation may be
 * null.
 */
package app.vision;

import java.util.ArrayList;
import java.util.List;

import checks.ValueUtils;

public final class IndependentTangentQuadAttempt {
    public final ArrayList lines;
    public final List rawQuad;
    public final TangentQuadValidation quadValidation;
    public final boolean adjacentAngleConstraintPassed;

    public IndependentTangentQuadAttempt(ArrayList lines, List rawQuad, TangentQuadValidation quadValidation, boolean adjacentAngleConstraintPassed) {
        this.lines = lines;
        this.rawQuad = rawQuad;
        this.quadValidation = quadValidation;
        this.adjacentAngleConstraintPassed = adjacentAngleConstraintPassed;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof IndependentTangentQuadAttempt) {
                IndependentTangentQuadAttempt that = (IndependentTangentQuadAttempt) o;
                // lines is compared with List.equals, element by element in order, so the same
                // lines in a different order make two attempts unequal.
                if (this.lines.equals(that.lines)) {
                    List rawQuadThis = this.rawQuad;
                    List rawQuadThat = that.rawQuad;
                    // The two nullable fields go through ValueUtils.areEqual instead of a direct
                    // equals call on them.
                    if (ValueUtils.areEqual(rawQuadThis, rawQuadThat)) {
                        TangentQuadValidation valThis = this.quadValidation;
                        TangentQuadValidation valThat = that.quadValidation;
                        
                        if (ValueUtils.areEqual(valThis, valThat)) {
                            if (this.adjacentAngleConstraintPassed == that.adjacentAngleConstraintPassed) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.lines.hashCode() * 31;
        
        List rawQuad = this.rawQuad;
        // A null list or validation contributes 0 to the chain rather than throwing.
        int hash = rawQuad == null ? 0 : rawQuad.hashCode();
        result = (hash + result) * 31;
        
        TangentQuadValidation val = this.quadValidation;
        int valHash = val != null ? val.hashCode() : 0;
        result = (valHash + result) * 31;
        
        // Boolean.hashCode gives 1231 for true and 1237 for false, added last without a further
        // multiply.
        return Boolean.hashCode(this.adjacentAngleConstraintPassed) + result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("IndependentTangentQuadAttempt(lines=");
        sb.append(this.lines);
        sb.append(", rawQuad=");
        sb.append(this.rawQuad);
        sb.append(", quadValidation=");
        sb.append(this.quadValidation);
        sb.append(", adjacentAngleConstraintPassed=");
        sb.append(this.adjacentAngleConstraintPassed);
        sb.append(')');
        return sb.toString();
    }
}
