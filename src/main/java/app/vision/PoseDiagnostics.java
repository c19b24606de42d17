// PoseUtils's error helpers under the names LivePoseView uses.
package app.vision;

public abstract class PoseDiagnostics extends PoseUtils {
    public static String sanitizeMessage(String message) {
        return redactLocalPaths(message);
    }

    public static java.util.LinkedHashMap<String, Object> describeFailure(String stage, Throwable throwable) {
        return buildErrorDetails(stage, throwable);
    }
}
