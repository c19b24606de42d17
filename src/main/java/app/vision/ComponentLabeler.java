package app.vision;

import org.opencv.core.Mat;

/**
 * The colour workspace's MatHolder under the names QuadDetector.accumulateRingMask reads: the split
 * channels, their differences and the threshold masks of the blue-ring test.
 */
public final class ComponentLabeler extends MatHolder {
    public final Mat blueChannel = this.inputFrame;
    public final Mat greenChannel = this.grayImage;
    public final Mat redChannel = this.blurred;
    public final Mat saturationChannel = this.edges;
    public final Mat valueChannel = this.warped;
    public final Mat greenRedMax = this.mask;
    public final Mat greenRedMin = this.hsv;
    public final Mat channelMin = this.redMask;
    public final Mat blueOverGreenRed = this.yellowMask;
    public final Mat blueOverMin = this.contours;
    public final Mat blueMarginMask = this.hierarchy;
    public final Mat blueSpreadMask = this.binary;
    public final Mat brightMask = this.threshold;
    public final Mat darkMask = this.kernel;
    public final Mat saturationMask = this.dilated;
    public final Mat weakMarginMask = this.eroded;
    public final Mat weakSpreadMask = this.resized;
    public final Mat scaledMargin = this.normalized;
    public final Mat marginAboveBlueMask = this.rotated;
    public final Mat brightBlueMask = this.temp;
    public final Mat darkBlueMask = this.workingCopy;
    public final Mat blueMask = this.result;
}
