// Stand-in for MediaPipe's PoseLandmarker (MediaPipe has no package here): it keeps the video-mode rules (timestamps must
// increase, no use after close) but runs no network, so it finds no pose in any image.
package com.google.mediapipe.tasks.vision.poselandmarker;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.Collections;

public final class PoseLandmarker {
    private final PoseLandmarkerOptions options;
    private long lastTimestampMs = Long.MIN_VALUE;
    private boolean closed;

    private PoseLandmarker(PoseLandmarkerOptions options) {
        this.options = options;
    }

    /**
     * The context is ignored and no model file is opened, so a missing or wrong model asset path
     * passes here, whereas MediaPipe fails when it loads the model.
     */
    public static PoseLandmarker createFromOptions(Context context, PoseLandmarkerOptions options) {
        return new PoseLandmarker(options);
    }

    public synchronized PoseLandmarkerResult detectForVideo(MPImage image, long timestampMs) {
        if (closed) {
            throw new IllegalStateException("PoseLandmarker is closed");
        }
        if (options.runningMode != RunningMode.VIDEO) {
            throw new IllegalArgumentException("Task is not initialized with the video mode");
        }
        if (timestampMs <= lastTimestampMs) {
            throw new IllegalArgumentException("Input timestamp must be monotonically increasing");
        }
        lastTimestampMs = timestampMs;
        return new PoseLandmarkerResult(Collections.emptyList());
    }

    public synchronized void close() {
        closed = true;
    }

    public static final class PoseLandmarkerOptions {
        final BaseOptions baseOptions;
        final RunningMode runningMode;
        /**
         * numPoses is kept but read nowhere, so it limits nothing in this stub; in MediaPipe it is
         * the most poses one image can give.
         */
        final int numPoses;

        private PoseLandmarkerOptions(BaseOptions baseOptions, RunningMode runningMode, int numPoses) {
            this.baseOptions = baseOptions;
            this.runningMode = runningMode;
            this.numPoses = numPoses;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private BaseOptions baseOptions;
            private RunningMode runningMode = RunningMode.IMAGE;
            private int numPoses = 1;

            public Builder setBaseOptions(BaseOptions baseOptions) {
                this.baseOptions = baseOptions;
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                this.runningMode = runningMode;
                return this;
            }

            public Builder setNumPoses(Integer numPoses) {
                this.numPoses = numPoses;
                return this;
            }

            public PoseLandmarkerOptions build() {
                if (baseOptions == null) {
                    throw new IllegalArgumentException("Base options are required");
                }
                return new PoseLandmarkerOptions(baseOptions, runningMode, numPoses);
            }
        }
    }
}
