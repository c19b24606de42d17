/*
 * A queued unit of detector work: the Mat to feed the model, tagged with a generation number.
 * Equality compares both fields, and hashing mixes the generation with the Mat's own hash.
 */
package app.vision;

import checks.ValueUtils;
import org.opencv.core.Mat;

public final class AsyncYoloTask2 {
    public final long generation;

    public final Mat modelInput;

    public AsyncYoloTask2(long generation, Mat modelInput) {
        super();
        this.generation = generation;
        this.modelInput = modelInput;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AsyncYoloTask2)) return false;
        AsyncYoloTask2 task = (AsyncYoloTask2) other;
        if (this.generation != task.generation) return false;
        if (!ValueUtils.equal(this.modelInput, task.modelInput)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // modelInput is dereferenced here, so it must be non-null. The text form below labels the
        // object AsyncYoloTask, not AsyncYoloTask2.
        return (31 * Long.hashCode(this.generation)) + this.modelInput.hashCode();
    }

    @Override
    public String toString() {
        return "AsyncYoloTask(generation=" + this.generation + ", modelInput=" + this.modelInput + ")";
    }
}
