// MediaPipe telemetry proto enum SolutionName under the name the decompiled message classes use; no value of it is named in the files.
package app.metrics;

public enum Scheduler {
    ;

    public final int number;

    Scheduler(int number) {
        this.number = number;
    }
}
