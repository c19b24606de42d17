// The throw outline that R8 made of the app's Kotlin require(...) and requireNotNull(...) calls.
package logging;

public final class Requirements {
    private Requirements() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
