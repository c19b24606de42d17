/*
 * Value for one candidate ellipse: its key, a label, the ellipse fit and its ring ratio, all
 * compared in equals and hashCode.
 */
package app.vision;

import hashing.FieldHashes;

public final class FullRingEllipseCandidate {
    public final String key;
    public final String label;
    public final EllipseFitResult fit;
    public final double ringRatio;

    public FullRingEllipseCandidate(String key, String label, EllipseFitResult fit, double ringRatio) {
        this.key = key;
        this.label = label;
        this.fit = fit;
        this.ringRatio = ringRatio;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FullRingEllipseCandidate)) {
            return false;
        }
        FullRingEllipseCandidate fullRingEllipseCandidate = (FullRingEllipseCandidate) obj;
        // ringRatio uses Double.compare, so NaN equals NaN and 0.0 differs from -0.0. This keeps
        // equals consistent with Double.hashCode.
        return this.key.equals(fullRingEllipseCandidate.key) && this.label.equals(fullRingEllipseCandidate.label) && this.fit.equals(fullRingEllipseCandidate.fit) && Double.compare(this.ringRatio, fullRingEllipseCandidate.ringRatio) == 0;
    }

    public final int hashCode() {
        // Folds key, then label via mixString, then fit, with multiplier 31. The ratio's
        // Double.hashCode is added last.
        return Double.hashCode(this.ringRatio) + ((this.fit.hashCode() + FieldHashes.mixString(this.label, this.key.hashCode() * 31, 31)) * 31);
    }

    public final String toString() {
        return "FullRingEllipseCandidate(key=" + this.key + ", label=" + this.label + ", fit=" + this.fit + ", ringRatio=" + this.ringRatio + ")";
    }
}
