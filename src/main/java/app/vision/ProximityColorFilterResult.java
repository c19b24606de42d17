package app.vision;

import org.opencv.core.Mat;

/**
 * One colour after the proximity filter. mask holds the kept logical groups of the expanded mask,
 * source the original colour pixels inside them. The counts go to Test4SingleColorProximityStage.
 */
public final class ProximityColorFilterResult {
    public final Mat mask;
    public final Mat source;
    public final int componentCount;
    public final int keptCount;
    public final int rejectedCount;
    public final long rejectedPixels;
    public final int sourceComponentCount;
    public final int fragmentedRejectedComponentCount;
    public final int fragmentedRejectedSourceComponentCount;
    public final long fragmentedRejectedPixelCount;
    public final int maximumSourceComponentsInGroup;

    public ProximityColorFilterResult(Mat mask, Mat source, int componentCount, int keptCount, int rejectedCount,
                                      long rejectedPixels, int sourceComponentCount,
                                      int fragmentedRejectedComponentCount,
                                      int fragmentedRejectedSourceComponentCount,
                                      long fragmentedRejectedPixelCount, int maximumSourceComponentsInGroup) {
        this.mask = mask;
        this.source = source;
        this.componentCount = componentCount;
        this.keptCount = keptCount;
        this.rejectedCount = rejectedCount;
        this.rejectedPixels = rejectedPixels;
        this.sourceComponentCount = sourceComponentCount;
        this.fragmentedRejectedComponentCount = fragmentedRejectedComponentCount;
        this.fragmentedRejectedSourceComponentCount = fragmentedRejectedSourceComponentCount;
        this.fragmentedRejectedPixelCount = fragmentedRejectedPixelCount;
        this.maximumSourceComponentsInGroup = maximumSourceComponentsInGroup;
    }
}
