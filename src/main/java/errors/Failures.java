// The throw outline that R8 made of the app's Kotlin error(...) and checkNotNull(...) calls.
package errors;

public class Failures {
    protected Failures() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalState(String message) {
        fail(message);
    }
}
