/*
 * Owns a fixed set of OpenCV Mat buffers named after image-processing stages. All are allocated
 * empty in the constructor and freed together by releaseAll. Mat data lives in native memory whose
 * size the garbage collector does not account for, so releaseAll must be called when the holder is
 * finished. After that call every field still refers to a released Mat.
 */
package app.vision;

import collections.Lists;
import org.opencv.core.Mat;

public class MatHolder {
    public final Mat inputFrame;

    public final Mat grayImage;

    public final Mat blurred;

    public final Mat edges;

    public final Mat warped;

    public final Mat mask;

    public final Mat hsv;

    public final Mat redMask;

    public final Mat yellowMask;

    public final Mat contours;

    public final Mat hierarchy;

    public final Mat binary;

    public final Mat threshold;

    public final Mat kernel;

    public final Mat dilated;

    public final Mat eroded;

    public final Mat resized;

    public final Mat normalized;

    public final Mat rotated;

    public final Mat temp;

    public final Mat workingCopy;

    public final Mat result;

    /**
     * Each new Mat() starts empty. OpenCV functions writing into it as an output allocate the
     * needed size then.
     */
    public MatHolder() {
        super();
        this.inputFrame = new Mat();
        this.grayImage = new Mat();
        this.blurred = new Mat();
        this.edges = new Mat();
        this.warped = new Mat();
        this.mask = new Mat();
        this.hsv = new Mat();
        this.redMask = new Mat();
        this.yellowMask = new Mat();
        this.contours = new Mat();
        this.hierarchy = new Mat();
        this.binary = new Mat();
        this.threshold = new Mat();
        this.kernel = new Mat();
        this.dilated = new Mat();
        this.eroded = new Mat();
        this.resized = new Mat();
        this.normalized = new Mat();
        this.rotated = new Mat();
        this.temp = new Mat();
        this.workingCopy = new Mat();
        this.result = new Mat();
    }

    public final void releaseAll() {
        // The array lists all 22 Mat fields. A field added to the class must also be added here,
        // or this method will not free its native memory.
        for (Mat mat : Lists.asList(new Mat[]{this.inputFrame, this.grayImage, this.blurred, this.edges, this.warped, this.mask, this.hsv, this.redMask, this.yellowMask, this.contours, this.hierarchy, this.binary, this.threshold, this.kernel, this.dilated, this.eroded, this.resized, this.normalized, this.rotated, this.temp, this.workingCopy, this.result})) {
            mat.release();
        }
    }
}
