// Stand-in for TFLite's Interpreter under the name the decompiled files use (no Linux natives): takes the model, reports the tensor shapes the detector reads, runs no network and writes an all-zero output, so no impacts are found.
package org.tensorflow.lite;

import app.dispatch.InterpreterOptions;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public final class a_2 implements AutoCloseable {
    private static final int[] INPUT_SHAPE = {1, 640, 640, 3};
    private static final int[] OUTPUT_SHAPE = {1, 5, 8400};

    private ByteBuffer model;

    public a_2(ByteBuffer model, InterpreterOptions options) {
        if (model == null || model.capacity() == 0) {
            throw new IllegalArgumentException("Model ByteBuffer is empty");
        }
        // Any non-empty buffer is kept as the model without being parsed, where TFLite loads and
        // checks the model.
        this.model = model;
    }

    /** getInputTensor(0). */
    public Tensor d() {
        checkOpen();
        // The shape is fixed here whatever the model holds, whereas TFLite reads it from the
        // model.
        return new Tensor(INPUT_SHAPE);
    }

    /** getOutputTensor(0). */
    public Tensor e() {
        checkOpen();
        return new Tensor(OUTPUT_SHAPE);
    }

    /** Checks the input size and fills the output with zeros. */
    public void run(Object input, Object output) {
        checkOpen();
        int inputFloats = count(INPUT_SHAPE);
        if (byteSize(input) != inputFloats * 4L) {
            throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor with " + inputFloats * 4L
                    + " bytes from a Java Buffer with " + byteSize(input) + " bytes.");
        }
        int outputFloats = count(OUTPUT_SHAPE);
        if (byteSize(output) < outputFloats * 4L) {
            throw new IllegalArgumentException("Cannot copy from a TensorFlowLite tensor with " + outputFloats * 4L
                    + " bytes to a Java Buffer with " + byteSize(output) + " bytes.");
        }
        if (output instanceof float[]) {
            Arrays.fill((float[]) output, 0, outputFloats, 0.0f);
        } else if (output instanceof FloatBuffer) {
            FloatBuffer buffer = (FloatBuffer) output;
            for (int i = 0; i < outputFloats; i++) {
                buffer.put(0.0f);
            }
        } else {
            ByteBuffer buffer = (ByteBuffer) output;
            for (int i = 0; i < outputFloats; i++) {
                buffer.putFloat(0.0f);
            }
        }
    }

    @Override
    public void close() {
        model = null;
    }

    private void checkOpen() {
        if (model == null) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
    }

    private static int count(int[] shape) {
        int count = 1;
        for (int dim : shape) {
            count *= dim;
        }
        return count;
    }

    private static long byteSize(Object buffer) {
        if (buffer instanceof float[]) {
            return ((float[]) buffer).length * 4L;
        }
        if (buffer instanceof FloatBuffer) {
            return ((FloatBuffer) buffer).remaining() * 4L;
        }
        if (buffer instanceof ByteBuffer) {
            return ((ByteBuffer) buffer).remaining();
        }
        // Only float arrays, FloatBuffers and ByteBuffers are taken here, whereas TFLite also
        // copies multi-dimensional Java arrays.
        throw new IllegalArgumentException("DataType error: cannot resolve DataType of " + buffer);
    }

    /** A tensor's description; a() is shape(). */
    public static final class Tensor {
        private final int[] shape;

        Tensor(int[] shape) {
            this.shape = shape;
        }

        public int[] a() {
            return shape.clone();
        }
    }
}
