package app.vision;

import org.opencv.core.Mat;

/**
 * Scratch Mats of the blue-ring test in QuadDetector.accumulateRingMask: the split channels, their
 * differences and the threshold masks. The holder owns them; releaseAll frees their native data.
 */
public final class ComponentLabeler {
    public final Mat blueChannel = new Mat();
    public final Mat greenChannel = new Mat();
    public final Mat redChannel = new Mat();
    public final Mat saturationChannel = new Mat();
    public final Mat valueChannel = new Mat();
    public final Mat greenRedMax = new Mat();
    public final Mat greenRedMin = new Mat();
    public final Mat channelMin = new Mat();
    public final Mat blueOverGreenRed = new Mat();
    public final Mat blueOverMin = new Mat();
    public final Mat blueMarginMask = new Mat();
    public final Mat blueSpreadMask = new Mat();
    public final Mat brightMask = new Mat();
    public final Mat darkMask = new Mat();
    public final Mat saturationMask = new Mat();
    public final Mat weakMarginMask = new Mat();
    public final Mat weakSpreadMask = new Mat();
    public final Mat scaledMargin = new Mat();
    public final Mat marginAboveBlueMask = new Mat();
    public final Mat brightBlueMask = new Mat();
    public final Mat darkBlueMask = new Mat();
    public final Mat blueMask = new Mat();

    public final void releaseAll() {
        for (Mat mat : new Mat[]{blueChannel, greenChannel, redChannel, saturationChannel, valueChannel, greenRedMax,
                greenRedMin, channelMin, blueOverGreenRed, blueOverMin, blueMarginMask, blueSpreadMask, brightMask,
                darkMask, saturationMask, weakMarginMask, weakSpreadMask, scaledMargin, marginAboveBlueMask,
                brightBlueMask, darkBlueMask, blueMask}) {
            mat.release();
        }
    }
}
