// MediaPipe's Packet (no MediaPipe runtime here): a value with a timestamp in microseconds; b = getTimestamp, c = isEmpty.
package com.google.mediapipe.framework;

public class Packet {
    public final Object value;
    public final long timestamp;

    public Packet(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public long b() {
        return timestamp;
    }

    public boolean c() {
        return value == null;
    }
}
