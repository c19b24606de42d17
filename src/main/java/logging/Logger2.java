// The throw outline that R8 made of the app's Kotlin require(...) and requireNotNull(...) calls.
package logging;

public class Logger2 {
    protected Logger2() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void warn(String message) {
        fail(message);
    }

    public static void report(String message) {
        fail(message);
    }

    public static void log(String message) {
        fail(message);
    }

    public static void error(String message) {
        fail(message);
    }

    public static void reportError(String message) {
        fail(message);
    }
}
