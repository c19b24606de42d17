package app.vision;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the caliper edge search: each profile runs across a side from length2Inward inside
 * to length2Outward outside, averaging profileHalfWidth pixels either side, one profile every
 * caliperSpacing pixels along the side. Edges are taken from DoG responses at the given sigmas
 * that reach threshold, and the side line is fitted with Huber weights of width huberDelta.
 */
public final class CaliperParams {
    public final double profileHalfWidth;
    public final double length2Outward;
    public final double length2Inward;
    public final double threshold;
    public final double caliperSpacing;
    public final double huberDelta;
    public final double quadScale;
    public final List sigmas;
    public final boolean thinLineSafePaperEdge;
    public final boolean outsideToInsideDarkToLight;
    public final double centerInset;

    public CaliperParams(double profileHalfWidth, double length2Outward, double length2Inward, double threshold,
                         double caliperSpacing, double huberDelta, double quadScale, List sigmas,
                         boolean thinLineSafePaperEdge, boolean outsideToInsideDarkToLight) {
        this.profileHalfWidth = profileHalfWidth;
        this.length2Outward = length2Outward;
        this.length2Inward = length2Inward;
        this.threshold = threshold;
        this.caliperSpacing = caliperSpacing;
        this.huberDelta = huberDelta;
        this.quadScale = quadScale;
        this.sigmas = sigmas;
        this.thinLineSafePaperEdge = thinLineSafePaperEdge;
        this.outsideToInsideDarkToLight = outsideToInsideDarkToLight;
        this.centerInset = 0.0;
    }

    /**
     * Copy with another threshold; bit 0x8 of keepMask keeps the source's threshold instead.
     */
    public static CaliperParams copy(CaliperParams source, double threshold, int keepMask) {
        return new CaliperParams(source.profileHalfWidth, source.length2Outward, source.length2Inward,
                (keepMask & 8) != 0 ? source.threshold : threshold, source.caliperSpacing, source.huberDelta,
                source.quadScale, source.sigmas, source.thinLineSafePaperEdge, source.outsideToInsideDarkToLight);
    }

    /**
     * Profile positions as fractions of the side, one per caliperSpacing pixels and at least two,
     * spread evenly from 5% to 95% of the length.
     */
    public final List samplePositions(double length) {
        int count = Math.max(2, (int) Math.floor(length / Math.max(caliperSpacing, 1.0)));
        ArrayList positions = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            positions.add(Double.valueOf(0.05 + 0.9 * i / (count - 1)));
        }
        return positions;
    }
}
