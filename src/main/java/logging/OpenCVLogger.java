// The throw outline that R8 made of the app's Kotlin checkNotNull(...) calls; one class with errors.Failures.
package logging;

public final class OpenCVLogger extends errors.Failures {
    private OpenCVLogger() {
    }
}
