// MediaPipe telemetry proto message SystemInfo: the files name only the type of SolutionSystemEvent's field, none of its members.
package app.metrics;

public final class SystemInfo {
}
