// MediaPipe telemetry proto enum of the running mode under the name the decompiled message classes use; no value of it is named in the files.
package app.metrics;

public enum ProcessingMode {
    ;

    public final int number;

    ProcessingMode(int number) {
        this.number = number;
    }
}
