// Stand-in for MediaPipe's NormalizedLandmark (MediaPipe has no package here): a landmark in coordinates normalized to the image.
package com.google.mediapipe.tasks.components.containers;

import java.util.Optional;

/**
 * No equals or hashCode is defined, so two landmarks compare by identity, unlike MediaPipe's,
 * which compare by value.
 */
public final class NormalizedLandmark {
    private final float x;
    private final float y;
    private final float z;
    private final Optional<Float> visibility;
    private final Optional<Float> presence;

    public NormalizedLandmark(float x, float y, float z, Optional<Float> visibility, Optional<Float> presence) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.visibility = visibility;
        this.presence = presence;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float z() {
        return z;
    }

    public Optional<Float> visibility() {
        return visibility;
    }

    public Optional<Float> presence() {
        return presence;
    }
}
