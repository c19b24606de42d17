/*
 * Holds one set of OpenCV scratch matrices, a byte buffer, a component labeler, a 3x3 morphology
 * kernel and an ordered stage map. Code that holds a workspace can reuse them across frames.
 * maskForColor maps each of the three supported color names to its own output mask.
 */
package app.vision;

import java.util.LinkedHashMap;

import geometry.Size2;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class ColorSegmentationWorkspace {
    public final Mat input = new Mat();
    public final Mat converted = new Mat();
    public final Mat thresholded = new Mat();
    public final Mat combined = new Mat();
    public final Mat eroded = new Mat();
    /**
     * Starts empty and is not final, so it can be replaced with a larger array when needed.
     */
    public byte[] rgbaBuffer = new byte[0];
    public final Mat dilated = new Mat();
    public final Mat blueAdvantage = new Mat();
    public final Mat filtered = new Mat();
    public final Mat labels = new Mat();
    public final ComponentLabeler components = new ComponentLabeler();
    // Shape 0 selects a rectangular 3x3 kernel
    public final Mat morphKernel = Imgproc.getStructuringElement(0, new Size2(3.0d, 3.0d));
    public final Mat blueMask = new Mat();
    public final Mat redMask = new Mat();
    public final Mat yellowMask = new Mat();
    /**
     * LinkedHashMap keeps stages in the order they were added.
     */
    public final LinkedHashMap stages = new LinkedHashMap();

    public final Mat maskForColor(String color) {
        // Switches on hashCode first and then confirms with equals, so a different string with a
        // colliding hash still falls through to the exception.
        switch (color.hashCode()) {
            case -734239628:
                if (color.equals("yellow")) {
                    return this.yellowMask;
                }
                break;
            case 112785:
                if (color.equals("red")) {
                    return this.redMask;
                }
                break;
            case 3027034:
                if (color.equals("blue")) {
                    return this.blueMask;
                }
                break;
        }
        // Any other name throws IllegalStateException, including a different letter case such as
        // "Red".
        throw new IllegalStateException(("Unsupported realtime color: " + color).toString());
    }
}
