// The throw outline that R8 made of the app's Kotlin check(...) calls; one class with errors.Failures.
package logging;

public final class AppLog extends errors.Failures {
    private AppLog() {
    }

    public static void warn(String message) {
        fail(message);
    }
}
