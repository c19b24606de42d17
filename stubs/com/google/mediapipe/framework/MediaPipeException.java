// MediaPipe's MediaPipeException (no MediaPipe runtime here), with the (message, status code) order the decompiled code uses.
package com.google.mediapipe.framework;

public class MediaPipeException extends RuntimeException {
    public final int statusCode;

    public MediaPipeException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
