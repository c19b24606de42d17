// The throw outline that R8 made of the app's Kotlin checkNotNull(...) calls in the quad search; one class with errors.Failures.
package util;

public final class Checks extends errors.Failures {
    private Checks() {
    }
}
