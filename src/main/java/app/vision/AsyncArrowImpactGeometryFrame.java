/*
 * Pairs a paper-region frame with the Mat prepared as model input for it, so both can be passed on
 * as one value. Equality and hashing combine both fields, delegating to their own equals and
 * hashCode.
 */
package app.vision;

import checks.ValueUtils;
import org.opencv.core.Mat;

public final class AsyncArrowImpactGeometryFrame {
    public final PaperRegionFrame frame;

    public final Mat modelInput;

    public AsyncArrowImpactGeometryFrame(PaperRegionFrame frame, Mat modelInput) {
        super();
        this.frame = frame;
        this.modelInput = modelInput;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AsyncArrowImpactGeometryFrame)) return false;
        AsyncArrowImpactGeometryFrame frame = (AsyncArrowImpactGeometryFrame) other;
        // frame is dereferenced directly in equals and hashCode, so it must be non-null.
        if (!this.frame.equals(frame.frame)) return false;
        if (!ValueUtils.equal(this.modelInput, frame.modelInput)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.frame.hashCode();
        // A null modelInput contributes 0, so a frame without model input still hashes
        // consistently.
        result = 31 * result + (this.modelInput == null ? 0 : this.modelInput.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AsyncArrowImpactGeometryFrame(frame=" + this.frame + ", modelInput=" + this.modelInput + ")";
    }
}
