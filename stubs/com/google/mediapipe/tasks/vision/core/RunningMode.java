// Stand-in for MediaPipe's vision RunningMode (MediaPipe has no package here).
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode {
    IMAGE,
    VIDEO,
    LIVE_STREAM
}
