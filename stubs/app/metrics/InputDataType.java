// MediaPipe telemetry proto enum InputDataType under the name the decompiled message classes use; no value of it is named in the files.
package app.metrics;

public enum InputDataType {
    ;

    public final int number;

    InputDataType(int number) {
        this.number = number;
    }
}
