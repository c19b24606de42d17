package app.vision;

import org.opencv.core.Mat;

/**
 * The largest connected region that touches all three colour masks and is not yellow-dominant,
 * with the counts of the search. The mask belongs to the holder, who releases it.
 */
public final class BestRegion {
    public final Mat mask;
    public final int componentCount;
    public final int rawCandidates;
    public final int validCandidates;
    public final int yellowDominantRemoved;
    public final int yellowDominantRemovedPixels;
    public final int selectedArea;
    public final int selectedBlueArea;
    public final int selectedRedArea;
    public final int selectedYellowArea;
    public final int whitePixels05b;
    public final int whitePixels06;

    public BestRegion(Mat mask, int componentCount, int rawCandidates, int validCandidates, int yellowDominantRemoved,
                      int yellowDominantRemovedPixels, int selectedArea, int selectedBlueArea, int selectedRedArea,
                      int selectedYellowArea, int whitePixels05b, int whitePixels06) {
        this.mask = mask;
        this.componentCount = componentCount;
        this.rawCandidates = rawCandidates;
        this.validCandidates = validCandidates;
        this.yellowDominantRemoved = yellowDominantRemoved;
        this.yellowDominantRemovedPixels = yellowDominantRemovedPixels;
        this.selectedArea = selectedArea;
        this.selectedBlueArea = selectedBlueArea;
        this.selectedRedArea = selectedRedArea;
        this.selectedYellowArea = selectedYellowArea;
        this.whitePixels05b = whitePixels05b;
        this.whitePixels06 = whitePixels06;
    }

    public final int getArea() {
        return this.selectedArea;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BestRegion)) return false;
        BestRegion that = (BestRegion) other;
        return mask.equals(that.mask) && componentCount == that.componentCount && rawCandidates == that.rawCandidates
                && validCandidates == that.validCandidates && yellowDominantRemoved == that.yellowDominantRemoved
                && yellowDominantRemovedPixels == that.yellowDominantRemovedPixels && selectedArea == that.selectedArea
                && selectedBlueArea == that.selectedBlueArea && selectedRedArea == that.selectedRedArea
                && selectedYellowArea == that.selectedYellowArea && whitePixels05b == that.whitePixels05b
                && whitePixels06 == that.whitePixels06;
    }

    @Override
    public final int hashCode() {
        int result = mask.hashCode();
        result = 31 * result + componentCount;
        result = 31 * result + rawCandidates;
        result = 31 * result + validCandidates;
        result = 31 * result + yellowDominantRemoved;
        result = 31 * result + yellowDominantRemovedPixels;
        result = 31 * result + selectedArea;
        result = 31 * result + selectedBlueArea;
        result = 31 * result + selectedRedArea;
        result = 31 * result + selectedYellowArea;
        result = 31 * result + whitePixels05b;
        return 31 * result + whitePixels06;
    }

    @Override
    public final String toString() {
        return "BestRegion(mask=" + mask + ", componentCount=" + componentCount + ", rawCandidates=" + rawCandidates
                + ", validCandidates=" + validCandidates + ", yellowDominantRemoved=" + yellowDominantRemoved
                + ", yellowDominantRemovedPixels=" + yellowDominantRemovedPixels + ", selectedArea=" + selectedArea
                + ", selectedBlueArea=" + selectedBlueArea + ", selectedRedArea=" + selectedRedArea
                + ", selectedYellowArea=" + selectedYellowArea + ", whitePixels05b=" + whitePixels05b
                + ", whitePixels06=" + whitePixels06 + ")";
    }
}
