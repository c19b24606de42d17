/*
 * Holds preallocated input and output storage for one model run. Each side has a float array, a
 * direct native-order byte buffer and that buffer's float view; the class also holds two empty
 * OpenCV Mats and the index data passed in.
 */
package app.vision;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import collections.CollectionUtils;
import org.opencv.core.Mat;

public final class FrameBuffers {

    public final ByteBuffer inputBuffer;

    public final FloatBuffer inputFloats;

    public final float[] inputArray;

    public final ByteBuffer outputBuffer;

    public final FloatBuffer outputFloats;

    public final float[] outputArray;

    public final Mat inputMat;

    public final Mat outputMat;
    
    public final int[] indices;
    
    public final List indexList;
    
    public final List labelIndexList;

    public FrameBuffers(int[] allowedSearchLabelsList, int[] yoloRawOutputShape, int outputELemtnCount) {
        // Both indices and labelIndexList come from the yoloRawOutputShape argument, while
        // indexList comes from allowedSearchLabelsList.
        this.indices = yoloRawOutputShape;
        this.indexList = CollectionUtils.toList(allowedSearchLabelsList);

        this.labelIndexList = CollectionUtils.toList(yoloRawOutputShape);
        this.inputArray = new float[1228800];
        this.outputArray = new float[outputELemtnCount];

        // Byte capacity is four bytes per float: 4915200 is 4 times the 1228800-float input array,
        // and the output buffer gets 4 times outputELemtnCount.
        inputBuffer = ByteBuffer.allocateDirect(4915200).order(ByteOrder.nativeOrder());
        inputBuffer.getClass();
        outputBuffer = ByteBuffer.allocateDirect(4 * outputELemtnCount).order(ByteOrder.nativeOrder());
        outputBuffer.getClass();
        inputFloats = inputBuffer.asFloatBuffer();
        outputFloats = outputBuffer.asFloatBuffer();
        inputMat = new Mat();
        outputMat = new Mat();
    }
}
