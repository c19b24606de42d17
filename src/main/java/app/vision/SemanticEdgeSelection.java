/*
 * Result of choosing one detected edge. It holds the chosen edge, every candidate that was
 * considered, the candidates rejected by the stripe and persistence checks, and a count of
 * high-resolution sample points. All five fields take part in equals, hashCode and toString.
 */
package app.vision;

import java.util.List;

import recording.CodecStateMapper;
import runtime.Equality;

public final class SemanticEdgeSelection {
    /**
     * May be null. equals uses Equality.equal for it, and hashCode maps null to 0; it is the only
     * field handled this way.
     */
    public final DetectedEdge selected;
    public final List allCandidates;
    /**
     * Both rejection fields are declared as Object, although the constructor only accepts Lists.
     * Equality delegates to the stored list's equals.
     */
    public final Object stripeRejected;
    public final Object persistenceRejected;
    public final int highResolutionSamplePoints;

    public SemanticEdgeSelection(DetectedEdge selected, List allCandidates, List stripeRejected, List persistenceRejected, int highResolutionSamplePoints) {
        this.selected = selected;
        this.allCandidates = allCandidates;
        this.stripeRejected = stripeRejected;
        this.persistenceRejected = persistenceRejected;
        this.highResolutionSamplePoints = highResolutionSamplePoints;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SemanticEdgeSelection)) {
            return false;
        }
        SemanticEdgeSelection semanticEdgeSelection = (SemanticEdgeSelection) obj;
        // allCandidates and both rejection lists are dereferenced directly, so they must be
        // non-null.
        return Equality.equal(this.selected, semanticEdgeSelection.selected) && this.allCandidates.equals(semanticEdgeSelection.allCandidates) && this.stripeRejected.equals(semanticEdgeSelection.stripeRejected) && this.persistenceRejected.equals(semanticEdgeSelection.persistenceRejected) && this.highResolutionSamplePoints == semanticEdgeSelection.highResolutionSamplePoints;
    }

    public final int hashCode() {
        DetectedEdge detectedEdge = this.selected;
        // Chains the selected edge's hash (0 if null), allCandidates, stripeRejected and
        // persistenceRejected with multiplier 31. The sample-point count is added last without a
        // multiply.
        return Integer.hashCode(this.highResolutionSamplePoints) + ((this.persistenceRejected.hashCode() + ((this.stripeRejected.hashCode() + ((this.allCandidates.hashCode() + ((detectedEdge == null ? 0 : detectedEdge.hashCode()) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SemanticEdgeSelection(selected=");
        sb.append(this.selected);
        sb.append(", allCandidates=");
        sb.append(this.allCandidates);
        sb.append(", stripeRejected=");
        sb.append(this.stripeRejected);
        sb.append(", persistenceRejected=");
        sb.append(this.persistenceRejected);
        sb.append(", highResolutionSamplePoints=");
        // Delegates appending the final count and the closing parenthesis to
        // CodecStateMapper.appendIntAndClose.
        return CodecStateMapper.appendIntAndClose(sb, this.highResolutionSamplePoints, ")");
    }
}
