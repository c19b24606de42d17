// MediaPipe telemetry proto enum SolutionEvent.EventName under the name the decompiled message classes use (only the value they name).
package app.metrics;

public enum EventName {
    EVENT_INVOCATONS(2);

    public final int number;

    EventName(int number) {
        this.number = number;
    }
}
