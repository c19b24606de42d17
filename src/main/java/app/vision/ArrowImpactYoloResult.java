/*
 * Immutable record of one detector run: the parsed detections, the input and output tensor shapes,
 * per-stage timings in milliseconds, and an optional error text. Equality, hashing and the text
 * form cover all nine fields. Two results are equal only when the detections, both shapes, every
 * timing and the error text all match.
 */
package app.vision;

import hashing.FieldHashes;
import checks.ValueUtils;

import java.util.List;

public final class ArrowImpactYoloResult {
    /**
     * Declared as Object, but the constructor only accepts a List. That is why the cast in
     * getDetections cannot fail for instances built here.
     */
    public final Object detections;

    /**
     * Held as a raw List. The element type is whatever the producer put in.
     */
    public final List inputShape;

    public final List outputShape;

    public final long modelLoadMs;

    public final long inputPreparationMs;

    public final long inferenceMs;

    public final long parseMs;

    /**
     * Stored as given. Nothing here checks it against the sum of the stage timings above.
     */
    public final long totalMs;

    /**
     * May be null. hashCode maps null to 0, and toString prints it as "null".
     */
    public final String errorMessage;

    public ArrowImpactYoloResult(List detections, List inputShape, List outputShape, long modelLoadMs, long inputPreparationMs, long inferenceMs, long parseMs, long totalMs, String errorMessage) {
        super();
        this.detections = detections;
        this.inputShape = inputShape;
        this.outputShape = outputShape;
        this.modelLoadMs = modelLoadMs;
        this.inputPreparationMs = inputPreparationMs;
        this.inferenceMs = inferenceMs;
        this.parseMs = parseMs;
        this.totalMs = totalMs;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public final List getDetections() {
        return (List) this.detections;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ArrowImpactYoloResult) {
            ArrowImpactYoloResult arrowImpactYoloResult = (ArrowImpactYoloResult) other;
            if (this.detections.equals(arrowImpactYoloResult.detections) && ValueUtils.equal(this.inputShape, arrowImpactYoloResult.inputShape) && ValueUtils.equal(this.outputShape, arrowImpactYoloResult.outputShape) && this.modelLoadMs == arrowImpactYoloResult.modelLoadMs && this.inputPreparationMs == arrowImpactYoloResult.inputPreparationMs && this.inferenceMs == arrowImpactYoloResult.inferenceMs && this.parseMs == arrowImpactYoloResult.parseMs && this.totalMs == arrowImpactYoloResult.totalMs && ValueUtils.equal(this.errorMessage, arrowImpactYoloResult.errorMessage)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with a multiplier of 31 between them. The long
        // timings go through FieldHashes.mixLong with the same multiplier. The error text is added
        // last without a further multiply. detections, inputShape and outputShape are
        // dereferenced, so they must be non-null here.
        int result = this.detections.hashCode() * 31;
        result = (this.inputShape.hashCode() + result) * 31;
        result = (this.outputShape.hashCode() + result) * 31;
        result = FieldHashes.mixLong(this.modelLoadMs, result, 31);
        result = FieldHashes.mixLong(this.inputPreparationMs, result, 31);
        result = FieldHashes.mixLong(this.inferenceMs, result, 31);
        result = FieldHashes.mixLong(this.parseMs, result, 31);
        result = FieldHashes.mixLong(this.totalMs, result, 31);
        return result + (this.errorMessage == null ? 0 : this.errorMessage.hashCode());
    }

    @Override
    public String toString() {
        return "ArrowImpactYoloResult(detections=" + this.detections + ", inputShape=" + this.inputShape + ", outputShape=" + this.outputShape + ", modelLoadMs=" + this.modelLoadMs + ", inputPreparationMs=" + this.inputPreparationMs + ", inferenceMs=" + this.inferenceMs + ", parseMs=" + this.parseMs + ", totalMs=" + this.totalMs + ", errorMessage=" + this.errorMessage + ")";
    }
}
