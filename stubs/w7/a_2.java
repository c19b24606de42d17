// MediaPipe's PoseLandmarkerResult under the name the decompiled pose code uses.
package w7;

import java.util.List;
import java.util.Optional;

public final class a_2 {
    public final List landmarks;
    public final List worldLandmarks;
    public final Optional segmentationMasks;
    public final long timestampMs;

    private a_2(List landmarks, List worldLandmarks, Optional segmentationMasks, long timestampMs) {
        this.landmarks = landmarks;
        this.worldLandmarks = worldLandmarks;
        this.segmentationMasks = segmentationMasks;
        this.timestampMs = timestampMs;
    }

    /**
     * Keeps the lists as given, while MediaPipe's create builds unmodifiable landmark lists from
     * protos.
     */
    public static a_2 a(List landmarks, List worldLandmarks, Optional segmentationMasks, long timestampMs) {
        return new a_2(landmarks, worldLandmarks, segmentationMasks, timestampMs);
    }
}
